/*
 * Shows a chat conversation as a list of rows. The user's own messages use a right-hand layout and
 * everyone else's use a left-hand one. getItemViewType picks the side from isMe,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * fills it through configureRightView or configureLeftView. Each row shows either a text bubble or
 * an image, and tapping the image opens a full-size preview.
 */
package com.sysaro.flippy.app.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.library.bubbleview.BubbleTextVew;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.viewHolder.content.ChatLeftViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.ChatRightViewHolder;
import com.sysaro.flippy.app.item.ChatItem;
import com.sysaro.flippy.app.mics.ImagePreview;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChatItem> items;
    /**
     * View type codes: OTHER (0) selects the left layout and ME (1) the right; getItemViewType
     * only returns these two.
     */
    private final int OTHER = 0, ME = 1;
    private Context context;

    public ChatAdapter(Context context, List<ChatItem> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than OTHER or ME, which getItemViewType never
        // produces.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case OTHER:
                View v = inflater.inflate(R.layout.chat_item_left, viewGroup, false);
                viewHolder = new ChatLeftViewHolder(v);
                break;
            case ME:
                View rightView = inflater.inflate(R.layout.chat_item_right, viewGroup, false);
                viewHolder = new ChatRightViewHolder(rightView);
                break;
            default:
                break;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Uses the holder's own view type so the cast matches the layout inflated for it; every
        // holder that is not ME is treated as left.
        switch (holder.getItemViewType()) {
            case ME:
                ChatRightViewHolder chatRightViewHolder = (ChatRightViewHolder) holder;
                configureRightView(chatRightViewHolder, position);
                break;

            default:
                ChatLeftViewHolder chatLeftViewHolder = (ChatLeftViewHolder) holder;
                configureLeftView(chatLeftViewHolder, position);
                break;
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A true isMe gives ME and a false one gives OTHER. The -1 branch is unreachable because
        // the second test is the negation of the first.
        return items.get(position).isMe() ? ME : !items.get(position).isMe() ? OTHER : -1;
    }

    private void configureRightView(ChatRightViewHolder chatRightViewHolder, int position) {
        final ChatItem chatItem = items.get(position);

        BubbleTextVew textViewMessage = chatRightViewHolder.getTextViewMe();
        TextView textViewDate = chatRightViewHolder.getTextViewDate();
        ImageView imageView = chatRightViewHolder.getImageView();

        String image = chatItem.getImage();
        final String imageLarge = chatItem.getImageLarge();
        String message= chatItem.getMessage();
        String time = chatItem.getTime();

        textViewDate.setText(time);
        textViewMessage.setText(message);
        // A row carries either text or an image. An empty image string shows the message bubble;
        // otherwise the image is loaded and the bubble is hidden. getImage must not return null
        // here, because isEmpty is called on its result.
        if(image.isEmpty())
        {
            imageView.setVisibility(View.GONE);
            textViewMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            Context context = chatRightViewHolder.itemView.getContext();
            imageView.setVisibility(View.VISIBLE);
            textViewMessage.setVisibility(View.GONE);
            // Glide shows the grey colour as a placeholder until the image loads into the recycled
            // ImageView, which replaces any load from the row's previous binding.
            Glide.with(context)
                    .load(image)
                    .placeholder(R.color.grey)
                    .into(imageView);
        }

        // Set on every bind, even when the image is hidden. A GONE view takes no taps, so only
        // image rows open the preview. The preview receives the large version under the avatar
        // key, not the smaller image shown in the row.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, ImagePreview.class    );
                intent.putExtra("avatar", imageLarge);
                intent.putExtra("imageName", "Image");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Mirrors configureRightView using the left holder's views; the local context is only filled
     * in when an image is loaded.
     */
    private void configureLeftView(ChatLeftViewHolder chatLeftViewHolder, int position) {
        final ChatItem chatItem = items.get(position);

        BubbleTextVew textViewMessage = chatLeftViewHolder.getTextViewOther();
        TextView textViewDate = chatLeftViewHolder.getTextViewOtherDate();
        ImageView imageView = chatLeftViewHolder.getImageViewOther();

        String image = chatItem.getImage();
        final String imageLarge = chatItem.getImageLarge();
        String message= chatItem.getMessage();
        String time = chatItem.getTime();

        textViewDate.setText(time);
        textViewMessage.setText(message);
        Context context = null;

        if(image.isEmpty())
        {
            imageView.setVisibility(View.GONE);
            textViewMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            context = chatLeftViewHolder.itemView.getContext();
            imageView.setVisibility(View.VISIBLE);
            textViewMessage.setVisibility(View.GONE);
            Glide.with(context)
                    .load(image)
                    .placeholder(R.color.grey)
                    .into(imageView);
        }

        // Opens the same preview as the right-hand side, with the large image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, ImagePreview.class    );
                intent.putExtra("avatar", imageLarge);
                intent.putExtra("imageName", "Image");
                context.startActivity(intent);
            }
        });
    }

}
