/*
 * Orders Chat messages by ascending id.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.Comparator;

/**
 * 聊天消息排序: 按 id 升序(旧消息在前)
 */
public class MyComparator implements Comparator<Chat> {

    @Override
    public int compare(Chat lhs, Chat rhs) {
        // Uses comparisons rather than subtraction, so widely separated ids cannot overflow;
        // example: ids 3 and 7 give -1.
        return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
    }
}
