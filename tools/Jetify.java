import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewrites support-library references (android.support.*) to AndroidX in the given libraries,
 * classes and resources alike. Arguments: pairs of input and output file (.aar or .jar).
 * Run as: java -cp "target/jetifier-lib/*" tools/Jetify.java in.aar out.aar [in2 out2 ...]
 */
public class Jetify {

    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        // Arguments are read in pairs, so with an odd count the last one is ignored, and with no
        // arguments the processor runs on an empty set.
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(mappings, true, false);
    }
}
