package app.io2;

import charset.PdfCharsets;
import cos.PdfArray;
import cos.PdfBase;
import cos.PdfBoolean;
import cos.PdfDictionary;
import cos.PdfFloat;
import cos.PdfInteger;
import cos.PdfName;
import cos.PdfNull;
import cos.PdfString;
import operator.ContentOperator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Writes content-stream tokens to the output. Each operand gets a trailing space and each operator
 * a newline, so adjacent tokens never run together.
 */
public class ContentStreamWriter {
    public static final byte[] SPACE = new byte[] { (byte) 32 };
    public static final byte[] NEWLINE = new byte[] { (byte) 10 };
    private final OutputStream output;

    public ContentStreamWriter(OutputStream output) {
        this.output = output;
    }

    /**
     * Arrays and dictionaries recurse, so nested values get the same trailing space. Any
     * unrecognised type throws instead of being skipped.
     */
    private void writeObject(Object obj) throws IOException {
        if (obj instanceof PdfString) {
            PdfWriter.writeString((PdfString) obj, this.output);
            this.output.write(SPACE);
        } else if (obj instanceof PdfFloat) {
            ((PdfFloat) obj).writePdf(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof PdfInteger) {
            ((PdfInteger) obj).writePdf(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof PdfBoolean) {
            ((PdfBoolean) obj).writePdf(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof PdfName) {
            ((PdfName) obj).writePdf(this.output);
            this.output.write(SPACE);
        } else if (obj instanceof PdfArray) {
            PdfArray array = (PdfArray) obj;
            this.output.write(PdfWriter.ARRAY_OPEN);
            for(int i = 0; i < array.size(); ++i) {
                writeObject(array.get(i));
            }

            this.output.write(PdfWriter.ARRAY_CLOSE);
            this.output.write(SPACE);
        } else if (obj instanceof PdfDictionary) {
            PdfDictionary dic = (PdfDictionary) obj;
            this.output.write(PdfWriter.DICT_OPEN);

            for (Map.Entry<PdfName, PdfBase> entry : dic.entrySet()) {
                // An entry with a null value is dropped along with its key, so a key is never
                // written without a value.
                if (entry.getValue() != null) {
                    writeObject(entry.getKey());
                    writeObject(entry.getValue());
                }
            }
            this.output.write(PdfWriter.DICT_CLOSE);
            this.output.write(SPACE);
        } else if (obj instanceof ContentOperator) {
            ContentOperator image = (ContentOperator) obj;
            // An inline image is written as BI, one key/value pair per line, ID, the raw image
            // bytes, then EI.
            if (image.getName().equals("BI")) {
                this.output.write("BI".getBytes(PdfCharsets.KEYWORD));
                this.output.write(NEWLINE);
                PdfDictionary dictionary = image.getImageParameters();

                for (PdfName key : dictionary.keySet()) {
                    PdfBase value = dictionary.getItem(key);
                    key.writePdf(this.output);
                    this.output.write(SPACE);
                    this.writeObject(value);
                    this.output.write(NEWLINE);
                }

                this.output.write("ID".getBytes(PdfCharsets.KEYWORD));
                this.output.write(NEWLINE);
                // The bytes go out unchanged. The newline after them keeps EI separate from the
                // data.
                this.output.write(image.getImageData());
                this.output.write(NEWLINE);
                this.output.write("EI".getBytes(PdfCharsets.KEYWORD));
                this.output.write(NEWLINE);
            } else {
                this.output.write(image.getName().getBytes(PdfCharsets.KEYWORD));
                this.output.write(NEWLINE);
            }

        } else if (obj instanceof PdfNull) {
            this.output.write("null".getBytes(PdfCharsets.KEYWORD));
            this.output.write(SPACE);
        } else {
            // Bytes already written stay in the stream when this throws.
            throw new IOException("Error:Unknown type in content stream:" + obj);
        }
    }

    public void writeAll(List<?> list) throws IOException {
        for (Object token : list) {
            this.writeObject(token);
        }

    }

    public void writeLine(Object... elements) throws IOException {
        for (Object element : elements) {
            this.writeObject(element);
        }
        // Ends the line after all elements, each of which already carries its own separator.
        this.output.write("\n".getBytes(PdfCharsets.NEWLINE));
    }
}
