// Stand-in for the Telegram client's TLRPC: only the Telegram API types and fields that this app's code
// (and the stand-ins answering it) use, as plain Java objects with no wire format.
package org.telegram.tgnet;

import java.util.ArrayList;

public class TLRPC {

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;
    }

    public static class TL_fileLocation extends FileLocation {
    }

    public static class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;
    }

    public static class TL_photoSize extends PhotoSize {
    }

    public static class Photo extends TLObject {
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_photo extends Photo {
    }

    public static class TL_photoEmpty extends Photo {
    }

    public static class UserProfilePhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class User extends TLObject {
        public int id;
        public long access_hash;
        public String phone;
        public String first_name;
        public UserProfilePhoto photo;
    }

    public static class TL_user extends User {
    }

    public static class Chat extends TLObject {
        public int id;
        public long access_hash;
        public String title;
        public String username;
        public boolean left;
        public int participants_count;
    }

    public static class TL_channel extends Chat {
    }

    public static class ChatFull extends TLObject {
        public int id;
        public String about;
        public int participants_count;
        public Photo chat_photo;
    }

    public static class TL_channelFull extends ChatFull {
    }

    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class InputPeer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class InputChannel extends TLObject {
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    public static class MessageFwdHeader extends TLObject {
        public int flags;
        public int from_id;
        public int date;
        public int channel_id;
        public int channel_post;
    }

    public static class TL_messageFwdHeader extends MessageFwdHeader {
    }

    public static class Message extends TLObject {
        public int id;
        public int flags;
        public int from_id;
        public Peer to_id;
        public MessageFwdHeader fwd_from;
        public int date;
        public String message;
        public int views;
        public boolean out;
        public long dialog_id;
        public String attachPath;
    }

    public static class TL_dialog extends TLObject {
        public Peer peer;
        public int top_message;
        public int last_message_date;
        public long id;
    }

    // Requests and their answers

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_channels_getFullChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat;
    }

    public static class TL_messages_getDialogs extends TLObject {
        public int offset_date;
        public int offset_id;
        public InputPeer offset_peer;
        public int limit;
    }

    public static class messages_Dialogs extends TLObject {
        public ArrayList<TL_dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_getHistory extends TLObject {
        public InputPeer peer;
        public int limit;
    }

    public static class TL_messages_channelMessages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_getMessagesViews extends TLObject {
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public boolean increment;
    }

    public static class TL_vector extends TLObject {
        public ArrayList<Object> objects = new ArrayList<>();
    }

    public static class TL_channels_joinChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_updates extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }
}
