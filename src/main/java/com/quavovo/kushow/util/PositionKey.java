package com.quavovo.kushow.util;

public class PositionKey {
    public boolean checked;
    public int row;
    public int column;

    @Override
    public boolean equals(Object o) {
        PositionKey key = (PositionKey) o;
        return (key.checked == checked && key.row == row && key.column == column);
    }

    @Override
    public int hashCode() {
        // Ignores checked, which still agrees with equals. Row 1, column 2 gives 12, the same as
        // row 0, column 12.
        return row * 10 + column;
    }
}
