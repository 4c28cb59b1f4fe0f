/*
 * Parses shape keyframes by passing KeyframesParser the dp scale and whether the next token opens
 * an object. The resulting list is wrapped in a v4.AnimatableShapeValue.
 */
package app.parser.shape;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

class ShapeParser {
  static v4.AnimatableShapeValue parseShapeData(
      JsonReader reader, com.oplus.anim.AnimationComposition composition) throws EOFException {
    boolean f = reader.peek() == JsonReader.Token.BEGIN_OBJECT;

    keyframe.KeyframeList parser =
        KeyframesParser.parse(reader, composition, utils.Utils.dpScale(), ShapeDataParser.INSTANCE, f, false);
    return new v4.AnimatableShapeValue(composition, parser);
  }
}
