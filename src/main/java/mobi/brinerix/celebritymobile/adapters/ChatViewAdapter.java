/*
 * RecyclerView adapter over a list of Message. swapData replaces the whole list and redraws
 * everything, while addMessage appends one message and notifies only that new row. Binding shows
 * the nickname or, failing that, the name, the text with Java escapes undone, a relative time, and
 * the failed mark. getItem lets callers read back the exact Message objects the list holds, as
 * ChatTest does.
 */
package mobi.brinerix.celebritymobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Message;
import mobi.brinerix.celebritymobile.model.User;

/**
 * Chat rows, oldest first: sender, text, relative date and a mark on a message that failed to send.
 */
public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewAdapter.MessageViewHolder> {
    private final LayoutInflater inflater;
    /**
     * swapData stores the caller's list itself rather than a copy, so a later addMessage appends
     * into that same list.
     */
    private List<Message> messages = new ArrayList<Message>();

    public ChatViewAdapter(Context context, Activity activity) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addMessage(Message message) {
        messages.add(message);
        // Only the new last index is announced: with 3 rows, the added message is inserted at
        // position 3.
        notifyItemInserted(messages.size() - 1);
    }

    public Message getItem(int position) {
        // No bounds check, so a position outside 0 to getItemCount()-1 throws
        // IndexOutOfBoundsException.
        return messages.get(position);
    }

    /**
     * Replaces the rows with data; null empties the list.
     */
    public void swapData(List<Message> data) {
        // null becomes an empty list, so getItemCount and addMessage never see null.
        messages = data == null ? new ArrayList<Message>() : data;
        // A full refresh is used because any row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        User user = message.getUser();
        String nickname = user.getNickname();
        // A null or empty nickname falls back to the name, e.g. nickname "" and name "Fan" shows
        // "Fan".
        holder.nickname.setText(nickname == null || nickname.isEmpty() ? user.getName() : nickname);
        // The app Java-escapes the text that it sends.
        holder.text.setText(StringEscapeUtils.unescapeJava(message.getMessage()));
        // Formats the time relative to now, e.g. a date five minutes old reads like "5 minutes
        // ago". The date must not be null.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(message.getDate().getTime()));
        // Set in both directions because holders are reused. GONE leaves no gap when the message
        // has not failed.
        holder.failed.setVisibility(message.isFailedMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the four row views once per holder so binding does not look them up again.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView nickname;
        final TextView text;
        final TextView date;
        final TextView failed;

        MessageViewHolder(View view) {
            super(view);
            nickname = (TextView) view.findViewById(R.id.message_nickname);
            text = (TextView) view.findViewById(R.id.message_text);
            date = (TextView) view.findViewById(R.id.message_date);
            failed = (TextView) view.findViewById(R.id.message_failed);
        }
    }
}
