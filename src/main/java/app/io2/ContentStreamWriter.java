/*
 * Turns PDF content-stream tokens into text bytes on an output stream. writeAll and writeLine pass
 * each token to writeObject, which works by the token's runtime type: operands get a trailing
 * space, operators a trailing newline, and arrays and dictionaries recurse into their elements. An
 * inline image (the BI operator) is expanded into its parameter dictionary, the ID marker, its raw
 * data and EI. The writer only appends bytes and does not flush or close the stream it was given.
 */
package app.io2;

import com.tom_roush.pdfbox.util.Charsets;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSBoolean;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSFloat;
import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSNull;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.pdfwriter.COSWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class ContentStreamWriter {
    /**
     * Written after every operand so that adjacent tokens stay separate, e.g. two integers come
     * out as "1 0 " rather than "10".
     */
    public static final byte[] SPACE = new byte[] { (byte) 32 };
    /**
     * Ends each operator, so every operator finishes a line of the content stream.
     */
    public static final byte[] NEWLINE = new byte[] { (byte) 10 };
    private final OutputStream output;

    public ContentStreamWriter(OutputStream output) {
        this.output = output;
    }

    /**
     * Any type not matched below throws an IOException, and the tokens before it have already been
     * written, so output may end partway through a list.
     */
    private void writeObject(Object obj) throws IOException {
        if (obj instanceof COSString) {
            // The library writer chooses how the string bytes are encoded and escaped.
            COSWriter.writeString((COSString) obj, this.output);
            this.output.write(SPACE);
        } else if (obj instanceof COSFloat) {
            ((COSFloat) obj).writePDF(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof COSInteger) {
            ((COSInteger) obj).writePDF(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof COSBoolean) {
            ((COSBoolean) obj).writePDF(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof COSName) {
            ((COSName) obj).writePDF(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof COSArray) {
            COSArray array = (COSArray) obj;
            this.output.write(COSWriter.ARRAY_OPEN);
            // Each element writes its own trailing space, so an array holding 1 and 2 comes out as
            // "[1 2 ] ".
            for(int i = 0; i < array.size(); ++i) {
                writeObject(array.get(i));
            }

            this.output.write(COSWriter.ARRAY_CLOSE);
            this.output.write(SPACE);
        } else if (obj instanceof COSDictionary) {
            COSDictionary dic = (COSDictionary) obj;
            this.output.write(COSWriter.DICT_OPEN);

            for (Map.Entry<COSName, COSBase> entry : dic.entrySet()) {
                // An entry with a null value is skipped entirely, so no key is written without a
                // value.
                if (entry.getValue() != null) {
                    writeObject(entry.getKey());
                    writeObject(entry.getValue());
                }
            }
            this.output.write(COSWriter.DICT_CLOSE);
            this.output.write(SPACE);
        } else if (obj instanceof Operator) {
            Operator operator = (Operator) obj;
            // BI begins an inline image, whose parameters and data are carried on the operator
            // rather than as separate operands.
            if (operator.getName().equals("BI")) {
                this.output.write("BI".getBytes(Charsets.US_ASCII));
                this.output.write(NEWLINE);
                COSDictionary dictionary = operator.getImageParameters();

                // Each image parameter goes on its own line as the key, a space, then the value,
                // which adds its own trailing space.
                for (COSName key : dictionary.keySet()) {
                    COSBase value = dictionary.getItem(key);
                    key.writePDF(this.output);
                    this.output.write(SPACE);
                    this.writeObject(value);
                    this.output.write(NEWLINE);
                }

                this.output.write("ID".getBytes(Charsets.US_ASCII));
                this.output.write(NEWLINE);
                // The image bytes are written unchanged between ID and EI; the newline keeps them
                // apart from the EI marker.
                this.output.write(operator.getImageData());
                this.output.write(NEWLINE);
                this.output.write("EI".getBytes(Charsets.US_ASCII));
                this.output.write(NEWLINE);
            } else {
                // Any other operator ends the current line, so the operands 1 0 0 1 0 0 followed
                // by cm give "1 0 0 1 0 0 cm\n".
                this.output.write(operator.getName().getBytes(Charsets.US_ASCII));
                this.output.write(NEWLINE);
            }

        } else if (obj instanceof COSNull) {
            // COSNull is written as the PDF keyword null.
            this.output.write("null".getBytes(Charsets.US_ASCII));
            this.output.write(SPACE);
        } else {
            throw new IOException("Error:Unknown type in content stream:" + obj);
        }
    }

    /**
     * Writes the tokens in list order and adds no line breaks of its own; line breaks come only
     * from the operators.
     */
    public void writeAll(List<?> list) throws IOException {
        for (Object token : list) {
            this.writeObject(token);
        }

    }

    /**
     * Adds a newline after the elements, so a line that ends with an operator ends with two
     * newlines, the second forming an empty line.
     */
    public void writeLine(Object... elements) throws IOException {
        for (Object element : elements) {
            this.writeObject(element);
        }
        this.output.write("\n".getBytes(Charsets.US_ASCII));
    }
}
