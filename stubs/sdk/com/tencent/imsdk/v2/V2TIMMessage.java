package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's message (see V2TIMManager). */
public class V2TIMMessage {
    private final String msgID;
    private final String groupID;
    private final V2TIMGroupMemberInfo sender;
    private final String text;
    private final byte[] customData;

    V2TIMMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text, byte[] customData) {
        this.msgID = msgID;
        this.groupID = groupID;
        this.sender = sender;
        this.text = text;
        this.customData = customData;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * Gives the sender's member info here, whereas Tencent IM's V2TIMMessage.getSender returns the
     * sender's user id as a String.
     */
    public V2TIMGroupMemberInfo getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public byte[] getCustomData() {
        return customData;
    }
}
