/*
 * Serializable user message record with status, message and user IDs, create and update times and
 * users, title, content, sender, receiver type, message type and a reference ID.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class UserMessage implements Serializable{
    private static final long serialVersionUID = 7495215456894908308L;
    public int Status;
    public int UserMessageID;
    public int SiteMessageID;
    public int UserID;
    public String CreateTime;
    public String UpdateTime;
    public int CreateUserId;
    public int UpdateUserId;
    
    public String Title;
    public String Content;
    public int SendUserID;
    public int ReceiveUserType;
    public int Type;
    public int ReferenceID;
    
}
