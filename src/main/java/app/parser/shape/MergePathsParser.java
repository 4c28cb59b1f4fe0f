/*
 * Reads one JSON object's fields into a MergePaths. The first option's field gives a string, the
 * second an integer mode id passed to MergePathsMode.forId, and the third a boolean. Other fields
 * are skipped, and missing ones stay null, null and false.
 */
package app.parser.shape;

import com.airbnb.lottie.model.content.MergePaths;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

class MergePathsParser {
  static MergePaths parseMergePaths(JsonReader reader) throws IOException {
    String mn = null;
    MergePaths.MergePathsMode mode = null;
    boolean hd = false;

    // The caller consumes the object's braces; this loop only reads name–value pairs until the
    // object ends.
    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          mn = reader.nextString();
          break;
        case 1:
          mode = MergePaths.MergePathsMode.forId(reader.nextInt());
          break;
        case 2:
          hd = reader.nextBoolean();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    return new MergePaths(mn, mode, hd);
  }

  private static final JsonReader.Options NAMES = JsonReader.Options.of("", "", "");
}
