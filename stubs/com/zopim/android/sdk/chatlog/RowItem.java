// Stand-in for the Zopim chat SDK (not served): a row of the chat log, of some type, which later
// versions of the same row update.
package com.zopim.android.sdk.chatlog;

abstract class RowItem<T extends RowItem> {

    enum Type {
        CHAT_RATING
    }

    Type type;

    /** A row of the same kind as the given base row (none when it is null). */
    RowItem(RowItem baseRow) {
        if (baseRow != null) {
            this.type = baseRow.type;
        }
    }

    public void update(T updatedItem) {
        this.type = updatedItem.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return type == ((RowItem) o).type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return " type:" + type;
    }
}
