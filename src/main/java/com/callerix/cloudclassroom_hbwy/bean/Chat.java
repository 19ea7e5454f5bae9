/*
 * A chat message row in the chat table, keyed by the server's message id. equals and hashCode use
 * that id alone, so collections treat two copies of one message as equal.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级聊天消息(表 chat; id 为服务器消息号)
 */
@Table(name = "chat")
public class Chat {
    @NoAutoIncrement
    private int id;
    private String relation_id;
    private int user_id;
    private String realname;
    private String avatar;
    private String content;
    private String create_time;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    // 按消息 id 判断是否同一条
    @Override
    public boolean equals(Object o) {
        // Compares only ids, so two messages with the same id but different content are equal, and
        // List.contains or remove will match either one.
        return o instanceof Chat && ((Chat) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id, so equal messages always share a hash code.
        return id;
    }
}
