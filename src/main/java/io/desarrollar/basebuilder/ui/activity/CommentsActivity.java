package io.desarrollar.basebuilder.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Comment;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.DisplayUtils;
import io.desarrollar.basebuilder.util.FA;

import java.util.ArrayList;
import java.util.List;

/**
 * All comments of one layout, found by the id and source screen passed as intent extras (as
 * LayoutDetailsActivity finds it), with load more and a field to post a new comment.
 */
public class CommentsActivity extends BindServiceActivity implements
        LayoutService.OnCommentRequestComplete, LayoutService.OnLayoutRequestComplete,
        LayoutService.OnUserUpdate {

    private static final String TAG = "CommentsActivity";

    private RecyclerView rvComments;
    private TextView tvEmpty;
    private EditText etBody;
    private CommentAdapter adapter = new CommentAdapter();

    private String layoutId;
    private Layout baseLayout;
    // Last page of comments requested; page 1 is the newest.
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_comments);
        setupToolbar(getString(R.string.cbd_screen_title_comments));

        layoutId = getIntent().getStringExtra(EXTRA_LAYOUT_ID);
        String screenName = getIntent().getStringExtra(EXTRA_SOURCE_SCREEN);
        if (!TextUtils.isEmpty(screenName)) {
            sourceScreen = Screen.valueOf(screenName);
        }
        initViews();
        incrementAdShowCounter();
        recordScreenView(TAG);
    }

    private void initViews() {
        tvEmpty = (TextView) findViewById(R.id.tv_ac_comments_empty);
        etBody = (EditText) findViewById(R.id.et_ac_comments_body);
        rvComments = (RecyclerView) findViewById(R.id.rv_ac_comments);
        rvComments.setLayoutManager(new LinearLayoutManager(this));
        rvComments.setAdapter(adapter);

        findViewById(R.id.btn_ac_comments_load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseLayout != null) {
                    recordEvent(FA.EV_LOAD_MORE, FA.CAT_COMMENT, FA.AC_LOAD_MORE);
                    page++;
                    layoutService.requestForLayoutComments(baseLayout, page);
                }
            }
        });

        findViewById(R.id.btn_ac_comments_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
    }

    /**
     * Same lookup as LayoutDetailsActivity: the layout is searched only in the store of the
     * screen that opened details. Returns null when it is not cached there.
     */
    private Layout findLayout() {
        switch (sourceScreen) {
            case TownHallScreen:
                return mLayoutManager.getFilteredTownHallLayoutById(layoutId);
            case BuilderHallScreen:
                return mLayoutManager.getFilteredBuilderHallLayoutById(layoutId);
            case FavouriteScreen:
                return mLayoutManager.getFavouriteLayoutById(layoutId);
            case UploadScreen:
                return mLayoutManager.getUploadedLayoutById(layoutId);
            case NotificationCenter:
                return mLayoutManager.getNotifiedLayoutById(layoutId);
            default:
                return null;
        }
    }

    /**
     * Shows the layout's comments and requests the first page, which the service adds to the
     * layout's comment map.
     */
    private void loadComments() {
        updateCommentsUI();
        page = 1;
        layoutService.requestForLayoutComments(baseLayout, page);
    }

    private void updateCommentsUI() {
        List<Comment> comments = baseLayout != null ? baseLayout.getComments() : new ArrayList<Comment>();
        tvEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setComments(comments);
    }

    private void postComment() {
        if (mAccount == null || TextUtils.isEmpty(mAccount.getFbUID())) {
            Toast.makeText(this, getString(R.string.cbd_toast_signin_error_text), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etBody.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.cbd_toast_comment_empty_error_text), Toast.LENGTH_SHORT).show();
        } else if (baseLayout != null) {
            // A comment shows the author's village name, so a profile without one is completed
            // first; the dialog calls setProfileAndCommentData.
            if (TextUtils.isEmpty(mAccount.getProfile().getVillageName())) {
                DialogUtils.showDisplayNameDialog(this, mAccount.getProfile(), this);
            } else {
                recordEvent(FA.EV_POST_COMMENT, FA.CAT_COMMENT, FA.AC_POST_COMMENT);
                layoutService.postComment(baseLayout, etBody.getText().toString().trim());
            }
        }
    }

    /**
     * Called by the display-name dialog: stores the profile, then posts the comment typed in the
     * field.
     */
    public void setProfileAndCommentData(String villageName, String playerTag) {
        if (TextUtils.isEmpty(villageName)) {
            Toast.makeText(this, getString(R.string.cbd_toast_village_name_not_found_error_text), Toast.LENGTH_SHORT).show();
            return;
        }
        layoutService.updateUserProfileData(villageName, TextUtils.isEmpty(playerTag) ? "" : playerTag);
        recordEvent(FA.EV_POST_COMMENT, FA.CAT_COMMENT, FA.AC_POST_COMMENT);
        layoutService.postComment(baseLayout, etBody.getText().toString().trim());
    }

    @Override
    public void onBackendConnected() {
        mAccount = layoutService.getAccount();
        mLayoutManager = layoutService.getLayoutManager();
        // Only looked up once; later connections (back from another screen) keep the layout.
        if (baseLayout == null) {
            baseLayout = findLayout();
            if (baseLayout == null) {
                layoutService.requestForLayout(layoutId, sourceScreen);
            } else {
                loadComments();
            }
        }
    }

    @Override
    public void onLayoutRequestSuccess() {
        // Looked up once more without a new request, so a screen with no store cannot loop.
        if (baseLayout == null) {
            baseLayout = findLayout();
            if (baseLayout != null) {
                loadComments();
            }
        }
    }

    @Override
    public void onLayoutRequestFailed() {
        Log.e(TAG, "onLayoutRequestFailed : called");
    }

    @Override
    public void onCommentRequestSuccess() {
        updateCommentsUI();
    }

    @Override
    public void onCommentRequestFailed() {
        Log.e(TAG, "onCommentRequestFailed : called");
    }

    @Override
    public void onCommentPostSuccess() {
        etBody.setText("");
        hideKeyboard(etBody);
        updateCommentsUI();
        rvComments.scrollToPosition(0);
    }

    @Override
    public void onCommentPostFailed() {
        Toast.makeText(this, getString(R.string.cbd_toast_comment_post_failed_text), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserDataUpdate() {
        Log.d(TAG, "onUserDataUpdate : called");
    }

    @Override
    public void onUserProfileUpdate() {
        Log.d(TAG, "onUserProfileUpdate : called");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            recordEvent(FA.EV_CLICK_BACK_ACTION_BAR, FA.CAT_COMMENT, FA.AC_CLICK_BACK);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of list_item_comment, filled as LayoutDetailsActivity fills its top comments.
     */
    private static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

        private List<Comment> comments = new ArrayList<>();

        void setComments(List<Comment> comments) {
            this.comments = comments;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            Comment comment = comments.get(position);
            holder.tvName.setText("" + comment.getAuthor().getVillageName());
            holder.tvTag.setText("" + comment.getAuthor().getPlayerTag());
            holder.tvBody.setText("" + comment.getBody());
            holder.tvTimestamp.setText("" + DisplayUtils.getCreatedTime(comment.getTimestamp()));
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        static class CommentViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvTag, tvBody, tvTimestamp;

            CommentViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_li_comment_name);
                tvTag = (TextView) itemView.findViewById(R.id.tv_li_comment_tag);
                tvBody = (TextView) itemView.findViewById(R.id.tv_li_comment_body);
                tvTimestamp = (TextView) itemView.findViewById(R.id.tv_li_comment_timestamp);
            }
        }
    }
}
