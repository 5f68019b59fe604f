/*
 * Connects MainActivity's annotated view fields and its two click handlers to views looked up by
 * id, and undoes this in unbind. Each lookup is required, so a missing view fails during binding
 * rather than leaving a null field. Clicks go through DebouncingOnClickListener, which drops rapid
 * repeat taps before calling the activity's handler. The two clickable views are kept so unbind
 * can detach their listeners.
 */
package io.agora.agorachat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.agora.agorachat.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnCreateRoomView;
  private View imgPassView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the activity's decor view, so every id in its layout is reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerRooms = Utils.findRequiredViewAsType(source, R.id.recycler_rooms, "field 'recyclerRooms'", RecyclerView.class);
    // The same view fills btnCreateRoom and receives the debounced click that calls
    // onBtnCreateRoomClicked.
    view = Utils.findRequiredView(source, R.id.btn_create_room, "field 'btnCreateRoom' and method 'onBtnCreateRoomClicked'");
    target.btnCreateRoom = Utils.castView(view, R.id.btn_create_room, "field 'btnCreateRoom'", Button.class);
    btnCreateRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCreateRoomClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pass, "field 'imgPass' and method 'onViewClicked'");
    target.imgPass = Utils.castView(view, R.id.img_pass, "field 'imgPass'", ImageView.class);
    imgPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlGuide = Utils.findRequiredViewAsType(source, R.id.rl_guide, "field 'rlGuide'", RelativeLayout.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerRooms = null;
    target.btnCreateRoom = null;
    target.imgPass = null;
    target.rlGuide = null;
    target.swipe = null;

    // Removing the listeners stops the views from keeping a reference to the activity after
    // unbinding.
    btnCreateRoomView.setOnClickListener(null);
    btnCreateRoomView = null;
    imgPassView.setOnClickListener(null);
    imgPassView = null;
  }
}
