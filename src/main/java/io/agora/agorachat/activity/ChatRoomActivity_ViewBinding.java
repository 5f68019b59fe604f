/*
 * Looks up the views of a ChatRoomActivity's layout, stores them in the activity's fields, and
 * routes clicks on five of them to the activity's handler methods. Each lookup is required, so the
 * layout must already contain every listed id, with the expected type, when the binding is built.
 * The clickable views are also kept in this object so that unbind can later detach their
 * listeners. unbind clears both sets of references and can run only once per binding.
 */
package io.agora.agorachat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.agorachat.R;

public class ChatRoomActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how a repeated unbind is
   * detected.
   */
  private ChatRoomActivity target;

  /**
   * The clickable views are held here as well as in the activity, because unbind nulls the
   * activity's fields first and still needs these references to remove the listeners.
   */
  private View chatRoomImgConfigView;

  private View chatRoomSpeakView;

  private View chatRoomSoundView;

  private View chatRoomImgBackView;

  private View chatRoomSendMsgView;

  @UiThread
  public ChatRoomActivity_ViewBinding(ChatRoomActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set before
    // this call or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatRoomActivity_ViewBinding(final ChatRoomActivity target, View source) {
    this.target = target;

    View view;
    // The description string is only used in the exception message when the id is missing or the
    // view has a different type.
    target.mTopic = Utils.findRequiredViewAsType(source, R.id.chat_room_txt_topic, "field 'mTopic'", TextView.class);
    target.chatRoomTxtNum = Utils.findRequiredViewAsType(source, R.id.chat_room_txt_num, "field 'chatRoomTxtNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chat_room_img_config, "field 'chatRoomImgConfig' and method 'onChatRoomImgConfigClicked'");
    target.chatRoomImgConfig = Utils.castView(view, R.id.chat_room_img_config, "field 'chatRoomImgConfig'", ImageView.class);
    chatRoomImgConfigView = view;
    // DebouncingOnClickListener ignores clicks that arrive after an accepted click until the main
    // thread re-enables it, so rapid repeated taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatRoomImgConfigClicked();
      }
    });
    target.setRoomBgRlTop = Utils.findRequiredViewAsType(source, R.id.set_room_bg_rl_top, "field 'setRoomBgRlTop'", RelativeLayout.class);
    target.mPortrait = Utils.findRequiredViewAsType(source, R.id.chat_room_img_portrait, "field 'mPortrait'", CircleImageView.class);
    target.chatRoomTxtHostName = Utils.findRequiredViewAsType(source, R.id.chat_room_txt_host_name, "field 'chatRoomTxtHostName'", TextView.class);
    target.memberGridView = Utils.findRequiredViewAsType(source, R.id.chat_room_recycler_participants, "field 'memberGridView'", RecyclerView.class);
    target.chatRoomRecyclerMsgList = Utils.findRequiredViewAsType(source, R.id.chat_room_recycler_msg_list, "field 'chatRoomRecyclerMsgList'", RecyclerView.class);
    target.chatRoomEdtMsg = Utils.findRequiredViewAsType(source, R.id.chat_room_edt_msg, "field 'chatRoomEdtMsg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.chat_room_speak, "field 'chatRoomSpeak' and method 'onChatRoomSpeakClicked'");
    target.chatRoomSpeak = Utils.castView(view, R.id.chat_room_speak, "field 'chatRoomSpeak'", ImageView.class);
    chatRoomSpeakView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatRoomSpeakClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_room_sound, "field 'chatRoomSound' and method 'onChatRoomSoundClicked'");
    target.chatRoomSound = Utils.castView(view, R.id.chat_room_sound, "field 'chatRoomSound'", ImageView.class);
    chatRoomSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatRoomSoundClicked();
      }
    });
    target.chatRoomLlMsg = Utils.findRequiredViewAsType(source, R.id.chat_room_ll_msg, "field 'chatRoomLlMsg'", RelativeLayout.class);
    target.llChatRoomBg = Utils.findRequiredViewAsType(source, R.id.ll_chat_room_bg, "field 'llChatRoomBg'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.chat_room_img_back, "field 'chatRoomImgBack' and method 'onChatRoomImgBackClicked'");
    target.chatRoomImgBack = Utils.castView(view, R.id.chat_room_img_back, "field 'chatRoomImgBack'", ImageView.class);
    chatRoomImgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatRoomImgBackClicked();
      }
    });
    // These two are bound as plain View with no cast, so no type check is made on them.
    target.chatRoomImgAnimLayer1 = Utils.findRequiredView(source, R.id.chat_room_portrait_anim_layer1, "field 'chatRoomImgAnimLayer1'");
    target.chatRoomImgAnimLayer2 = Utils.findRequiredView(source, R.id.chat_room_portrait_anim_layer2, "field 'chatRoomImgAnimLayer2'");
    // The activity has no field for the send view, so only the click handler is wired here and
    // this binding holds the sole reference.
    view = Utils.findRequiredView(source, R.id.chat_room_send_msg, "method 'onChatRoomSendMsgClicked'");
    chatRoomSendMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatRoomSendMsgClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomActivity target = this.target;
    // A second call fails here instead of dereferencing the listener views, which were nulled on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field resets, so the binding counts as released as soon as
    // this check passes.
    this.target = null;

    target.mTopic = null;
    target.chatRoomTxtNum = null;
    target.chatRoomImgConfig = null;
    target.setRoomBgRlTop = null;
    target.mPortrait = null;
    target.chatRoomTxtHostName = null;
    target.memberGridView = null;
    target.chatRoomRecyclerMsgList = null;
    target.chatRoomEdtMsg = null;
    target.chatRoomSpeak = null;
    target.chatRoomSound = null;
    target.chatRoomLlMsg = null;
    target.llChatRoomBg = null;
    target.chatRoomImgBack = null;
    target.chatRoomImgAnimLayer1 = null;
    target.chatRoomImgAnimLayer2 = null;

    // Removing each listener drops the anonymous class that captured the activity, so the views no
    // longer keep the activity reachable.
    chatRoomImgConfigView.setOnClickListener(null);
    chatRoomImgConfigView = null;
    chatRoomSpeakView.setOnClickListener(null);
    chatRoomSpeakView = null;
    chatRoomSoundView.setOnClickListener(null);
    chatRoomSoundView = null;
    chatRoomImgBackView.setOnClickListener(null);
    chatRoomImgBackView = null;
    chatRoomSendMsgView.setOnClickListener(null);
    chatRoomSendMsgView = null;
  }
}
