/*
 * Callback receiving a finished HTTP task's query type and result string.
 */
package io.desarrollar.basebuilder.listener;

import io.desarrollar.basebuilder.taskmanager.HttpQueryType;

public interface OnHttpTaskCompleteListener {
    void onHttpTaskCompleted(HttpQueryType queryType, String result);
}
