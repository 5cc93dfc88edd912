package net.garrimex.data.model.task;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One row of a ticket's replies. Reply type 2 is the support agent, 3 the player; message type 2
 * is an image, 3 a video, 4 a file, 5 an evaluation and anything else text. Status 1 is sent (a
 * new message starts ready to send), 2 sending and 3 failed.
 */
public class ReplyMessage {
    private int replyType;
    /**
     * A new message is text (1) and sent (1) until changed.
     */
    private int msgType = 1;
    private int msgStatus = 1;
    private long timeStamp;
    private String content;
    private String fileName;
    private long fileLength;
    private int star;

    public ReplyMessage() {
    }

    public ReplyMessage(JSONObject json) {
        replyType = json.optInt("replyType");
        // msgStatus is not read from JSON, so loaded replies always count as sent.
        msgType = json.optInt("msgType", 1);
        timeStamp = json.optLong("timeStamp");
        content = json.optString("content");
        // null, not "", when the server gives no fileName.
        fileName = json.optString("fileName", null);
        // The JSON key is "fileSize", but the value is kept as a byte count.
        fileLength = json.optLong("fileSize");
        star = json.optInt("star");
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileInfo(String fileName, long fileLength) {
        this.fileName = fileName;
        this.fileLength = fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file's size for people to read, such as "12.5 KB". */
    public String getFileSize() {
        // 512 gives "512 B", 12800 gives "12.5 KB", 5242880 gives "5.0 MB"; Locale.US keeps the
        // decimal point a dot.
        if (fileLength < 1024) {
            return fileLength + " B";
        }
        if (fileLength < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", fileLength / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", fileLength / (1024.0 * 1024));
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    /** How the server stores the reply, from its message type. */
    public String getReplyFormat() {
        // Sent as "format" with a reply; type 1 and any unknown type count as text.
        switch (msgType) {
            case 2:
                return "image";
            case 3:
                return "video";
            case 4:
                return "file";
            case 5:
                return "evaluation";
            default:
                return "text";
        }
    }
}
