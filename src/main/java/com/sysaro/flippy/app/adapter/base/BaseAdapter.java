package com.sysaro.flippy.app.adapter.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.viewHolder.content.CommentViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.DealViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.EventViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.FeedPagerViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.FriendViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.GenericViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.NoticeViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.NotificationViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.ServiceViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.TicketViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.header.InviteHolder;
import com.sysaro.flippy.app.adapter.viewHolder.header.LessonHolder;
import com.sysaro.flippy.app.adapter.viewHolder.inLine.ExplorerHolder;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.CommentItem;
import com.sysaro.flippy.app.item.DealList;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.item.FriendList;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.NotificationStack;

import java.util.List;

/**
 * Shows a mixed list of feed objects in one RecyclerView. Each item's class, and for a DealsFeed
 * its type_of_post, picks a view type. onCreateViewHolder, onBindViewHolder and getItemViewType
 * must map every type the same way, or the cast in onBindViewHolder throws ClassCastException.
 */
public class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View type ids returned by getItemViewType. They must stay distinct, but need not be
   * contiguous. An item of no listed class gets -1, which matches no case in onCreateViewHolder,
   * so no holder is created for it.
   */
  private final int GENERIC = 0;
  private final int DEAL = 1;
  private final int NEWS = 2;
  private final int EVENT = 3;
  private final int FRIEND = 4;
  private final int COMMENT = 5;
  private final int NOTIFICATION = 6;
  private final int HEADER = 7;
  private final int INVITE = 8;
  private final int SERVICE = 9;
  private final int SERVICE_EXPLORER = 10;
  private final int TICKET = 11;
  private final int FRIEND_INVITE = 12;

  /**
   * Held as passed, not copied, so getItemCount and binding always read the caller's list.
   */
  private List<Object> items;
  private Activity activity;
  /**
   * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
   */
  private int lastPosition = -1;


  public BaseAdapter(Activity act, List<Object> item){
    items = item;
    activity = act;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;

    // try to inflate ViewHolder with the correct layout
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    switch (viewType) {

      case GENERIC:
        // inflate our custom XML feed_generic_item
        final View generic = inflater.inflate(R.layout.feed_generic_item, viewGroup, false);
        viewHolder = new GenericViewHolder(generic);
        break;
      case DEAL:
        // inflate our custom XML for Deals and Donations
        final View deal = inflater.inflate(R.layout.feed_deal_item_large, viewGroup, false);
        viewHolder = new DealViewHolder(deal);
        break;
      case NEWS:
        // inflate our custom XML for News
        final View news = inflater.inflate(R.layout.feed_news_item, viewGroup, false);
        viewHolder = new NoticeViewHolder(news);
        break;
      case EVENT:
        final View eventInline = inflater.inflate(R.layout.feed_event_item, viewGroup, false);
        viewHolder = new EventViewHolder(eventInline);
        break;
      case FRIEND:
        final View friendView = inflater.inflate(R.layout.feed_base_explorer, viewGroup, false);
        viewHolder = new ExplorerHolder(friendView);
        break;
      case COMMENT:
        final View comment = inflater.inflate(R.layout.comment_item, viewGroup, false);
        viewHolder = new CommentViewHolder(comment);
        break;
      case NOTIFICATION:
        final View notification = inflater.inflate(R.layout.feed_notification_item, viewGroup, false);
        viewHolder = new NotificationViewHolder(notification);
        break;
      case HEADER:
        final View lesson = inflater.inflate(R.layout.feed_lesson_item, viewGroup, false);
        viewHolder = new LessonHolder(lesson);
        break;
      case INVITE:
        final View invite = inflater.inflate(R.layout.feed_invite_item, viewGroup, false);
        viewHolder = new InviteHolder(invite);
        break;
      case SERVICE:
        final View service = inflater.inflate(R.layout.feed_deal_service_item, viewGroup, false);
        viewHolder = new ServiceViewHolder(service);
        break;
      case SERVICE_EXPLORER:
        final View serviceExplorer = inflater.inflate(R.layout.feed_pager_explorer, viewGroup, false);
        viewHolder = new FeedPagerViewHolder(serviceExplorer);
        break;
      case TICKET:
        final View ticket = inflater.inflate(R.layout.feed_ticket_item, viewGroup, false);
        viewHolder = new TicketViewHolder(ticket);
        break;
      case FRIEND_INVITE:
        final View friend = inflater.inflate(R.layout.friends_item_invite, viewGroup, false);
        viewHolder = new FriendViewHolder(friend);
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

    // The casts rely on getItemViewType. For example, a DealsFeed with type_of_post "donation"
    // arrives as DEAL and binds through configureDealsViewHolder.
    switch (viewHolder.getItemViewType()) {
      case GENERIC:
        final GenericViewHolder genericViewHolder = (GenericViewHolder) viewHolder;
        Explorer.configureGenericHolder(genericViewHolder, (DealsFeed) items.get(position), position, activity);
        break;
      case DEAL:
        final DealViewHolder dealViewHolder = (DealViewHolder) viewHolder;
        Explorer.configureDealsViewHolder(dealViewHolder, (DealsFeed) items.get(position), position, activity);
        break;
      case NEWS:
        final NoticeViewHolder noticeViewHolder = (NoticeViewHolder) viewHolder;
        Explorer.configureNoticeViewHolder(noticeViewHolder, (DealsFeed) items.get(position), position, activity);
        break;
      case EVENT:
        final EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
        Explorer.configureEventHolder(eventViewHolder, (DealsFeed) items.get(position), position, activity);
        break;
      case FRIEND:
        final ExplorerHolder friends = (ExplorerHolder) viewHolder;
        Explorer.configureFriendViewHolder(friends, (FriendList) items.get(position));
        break;
      case COMMENT:
        final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
        Explorer.configureCommentHolder(commentViewHolder, (CommentItem) items.get(position), position);
        break;
      case NOTIFICATION:
        final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
        Explorer.configureNotificationViewHolder(notificationViewHolder, (NotificationStack) items.get(position), position, activity);
        break;
      case HEADER:
        LessonHolder lessonHolder = (LessonHolder) viewHolder;
        // HEADER items are plain Strings, passed on as they are.
        Explorer.configureLessonViewHolder(lessonHolder, (String) items.get(position), position, activity);
        break;
      case INVITE:
        InviteHolder inviteHolder = (InviteHolder) viewHolder;
        Explorer.configureInviteViewHolder(inviteHolder, (Announcement) items.get(position), position, activity);
        break;
      case SERVICE:
        ServiceViewHolder serviceViewHolder = (ServiceViewHolder) viewHolder;
        Explorer.configureServiceHolder(serviceViewHolder, (DealsFeed) items.get(position), position, activity);
        break;
      case TICKET:
        TicketViewHolder ticketViewHolder = (TicketViewHolder) viewHolder;
        Explorer.configureTicketViewHolder(ticketViewHolder, (TicketItem) items.get(position), position, activity);
        break;
      case SERVICE_EXPLORER:
        FeedPagerViewHolder feedPagerViewHolder = (FeedPagerViewHolder) viewHolder;
        // The pager row gets the whole DealList and no position.
        Explorer.configureServiceExplorerViewHolder(feedPagerViewHolder, (DealList) items.get(position), activity);
        break;
      case FRIEND_INVITE:
        FriendViewHolder friendViewHolder = (FriendViewHolder) viewHolder;
        Explorer.configureFriendsViewHolder(friendViewHolder, (FriendItem) items.get(position), position, activity);
        break;
    }
    setAnimation(viewHolder.itemView, position);
  }

  /**
   * Fades in only positions beyond the furthest one already animated, and lastPosition never
   * decreases. After positions 0-9 were bound, rebinding 5 while scrolling back does nothing,
   * while 10 animates.
   */
  private void setAnimation(View viewToAnimate, int position) {
    // If the bound view wasn't previously displayed on screen, it's animated
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.fade_in);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }


  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Stays -1 when the item matches none of the classes below.
    int value = -1;


    // Strings are checked first, so any String item is a header.
    if(items.get(position) instanceof String){
      value = HEADER;
    } else{

      if(items.get(position) instanceof DealsFeed){
        // A switch on a String throws NullPointerException when type_of_post is null, so DealsFeed
        // items need it set. Matching is exact and case-sensitive. "donation" shares the DEAL
        // layout, and any other value, including upper-case variants, falls back to GENERIC.
        switch (((DealsFeed) items.get(position)).type_of_post){
          case "event": value = EVENT; break;
          case "deal": value = DEAL; break;
          case "service": value = SERVICE; break;
          case "news": value = NEWS; break;
          case "donation": value = DEAL; break;
          default: value = GENERIC; break;
        }

      }else{

        // Checked in this order, so an item gets the view type of the first class it matches.
        if(items.get(position) instanceof CommentItem){
          value = COMMENT;
        }else if(items.get(position) instanceof FriendList){
          value = FRIEND;
        }else if(items.get(position) instanceof DealList){
          value = SERVICE_EXPLORER;
        }else if(items.get(position) instanceof TicketItem){
          value = TICKET;
        }else if(items.get(position) instanceof NotificationStack){
          value = NOTIFICATION;
        }else if(items.get(position) instanceof Announcement){
          value = INVITE;
        } else if(items.get(position) instanceof FriendItem){
          value = FRIEND_INVITE;
        }
      }
    }

    return value;
  }

}
