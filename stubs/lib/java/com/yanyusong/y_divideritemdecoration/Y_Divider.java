/* Replacement for Y_DividerItemDecoration (com.yanyusong), which no registry serves: the lines around one cell. */
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    final Y_SideLine top;
    final Y_SideLine right;
    final Y_SideLine bottom;

    Y_Divider(Y_SideLine top, Y_SideLine right, Y_SideLine bottom) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
