/*
 * Lets an object supply a javolution Text form of itself through asText.
 */
package reflect.util;

import javolution.text.Text;

public interface TextProvider {

    Text asText();
}
