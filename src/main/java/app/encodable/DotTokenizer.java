/*
 * Splits a string on '.' one token at a time, returning empty tokens for adjacent or trailing
 * dots.
 */
package app.encodable;

public class DotTokenizer
{
    private String   text;
    /**
     * Start index of the next token, or -1 once the last token has been returned.
     */
    private int           offset;

    /**
     * Initialise the tokenizer.
     *
     * @param text the text to be tokenized using '.' as a delimiter.
     */
    public DotTokenizer(String text)
    {
        this.text = text;
        this.offset = 0;
    }

    public boolean hasMoreTokens()
    {
        return offset != -1;
    }

    public String nextToken()
    {
        if (offset == -1)
        {
            return null;
        }
        else
        {
            String token = null;
            // For "1.2." this yields "1", then "2", then "" after the trailing dot, at which point
            // hasMoreTokens turns false.
            int i = text.indexOf('.', offset);
            if (i == -1)
            {
                token = text.substring(offset);
                offset = -1;
            }
            else
            {
                token = text.substring(offset, i);
                offset = i + 1;
            }
            return token;
        }
    }
}
