package ai.nlu.model;

/**
 * One named entity found in a text: its type (e.g. "phone", "address"), its text and its range.
 * start/end and startIndex/endIndex name the same range; type, entityType and specType the same
 * type.
 */
public class NerEntity {
    private int startIndex;
    private int endIndex;
    private String text;
    private String entityType;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getStart() {
        return startIndex;
    }

    public int getEnd() {
        return endIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getType() {
        return entityType;
    }

    public String getSpecType() {
        return entityType;
    }

    @Override
    public String toString() {
        return "NerEntity(" + entityType + ", " + startIndex + ".." + endIndex + ")";
    }
}
