/*
 * Shows a two-column grid of chat rooms fetched over the shared signalling instance, and lets the
 * user enter a room or create one. Every request stores a fresh random id in a field before
 * sending, and onMessageInstantReceive matches the reply's requestId against those fields to tell
 * list, existence and creation replies apart. Login is started in onResume, and each send method
 * returns early until onLoginSuccess sets isLoginSuccess, which also triggers the first list
 * request. Entering or creating a room first sets mTargetChannel, and a positive reply then opens
 * ChatRoomActivity through checkAndJoinChatRoom.
 */
package io.agora.agorachat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.agora.agorachat.MyApplication;
import io.agora.agorachat.R;
import io.agora.agorachat.adapter.ChatRoomRecyclerAdapter;
import io.agora.agorachat.bean.Channel;
import io.agora.agorachat.bean.RoomCreateRequestBody;
import io.agora.agorachat.bean.RoomCreateResponseBody;
import io.agora.agorachat.bean.RoomExistRequestBody;
import io.agora.agorachat.bean.RoomExistResponseBody;
import io.agora.agorachat.bean.RoomListRequestBody;
import io.agora.agorachat.bean.RoomListResponseBody;
import io.agora.agorachat.constants.Actions;
import io.agora.agorachat.constants.TopicConstants;
import io.agora.agorachat.utils.DimensionsUtils;
import io.agora.agorachat.utils.RandomUtils;
import io.agora.agorachat.utils.SPUtils;
import io.agora.agoramessagetubekit.AbstractMTKCallback;
import io.agora.agoramessagetubekit.AgoraMessageTubeKit;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Key under which the account name is stored through SPUtils; onCreate reads it back and
     * generates a new name only when the stored value is empty.
     */
    public static final String MY_ACCOUNT = "myxx_account";
    /**
     * JSON field read from every instant reply to decide which pending request it answers.
     */
    public static final String REQUEST_ID = "requestId";
    /**
     * Set to true once the guide overlay is dismissed; while it reads true, onCreate hides the
     * overlay.
     */
    public static final String IS_GUIDE = "IS_GUIDE";

    private AgoraMessageTubeKit mSignalInstance;
    private AbstractMTKCallback mCallback;
    private String mAccount;
    private List<Channel> mChannels;
    /**
     * Room type picked in the create dialog; it starts at 0 and is set back to 0 after each room
     * is entered.
     */
    private int mChannelType = 0;
    /**
     * Room the user is trying to enter, set before the existence or create request so the reply
     * handler knows which room to open.
     */
    private Channel mTargetChannel;

    /**
     * Ids of the latest request of each kind; sending again overwrites the id, so a late reply to
     * an older request matches nothing and is ignored.
     */
    private int mRoomListRequestId;
    private int mRoomExistRequestId;
    private int mRoomCreateRequestId;

    private LayoutInflater mInflater;
    private Gson mGson;

    private ChatRoomRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @BindView(R.id.recycler_rooms)
    RecyclerView recyclerRooms;

    @BindView(R.id.btn_create_room)
    Button btnCreateRoom;
    @BindView(R.id.img_pass)
    ImageView imgPass;
    @BindView(R.id.rl_guide)
    RelativeLayout rlGuide;
    /**
     * 房间列表信令是否登陆
     */
    private boolean isLoginSuccess;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mInflater = getLayoutInflater();
        mGson = new Gson();
        mSignalInstance = MyApplication.getInstance().getSignalInstance();

        // An empty or missing account gets a random name that is saved at once, so later creations
        // reuse it.
        mAccount = SPUtils.getInstance().getString(MY_ACCOUNT);
        if (TextUtils.isEmpty(mAccount)) {
            mAccount = RandomUtils.randomStr();
            SPUtils.getInstance().put(MY_ACCOUNT, mAccount);
        }
        // UI work inside these callbacks is posted with runOnUiThread rather than done directly.
        mCallback = new AbstractMTKCallback() {
            @Override
            public void onLoginSuccess(int requestId, int elapsed) {
                Log.d("MainActivity", "login success");
                isLoginSuccess = true;
                // Login success is what loads the first room list; sending before it returns
                // without a request.
                sendRequestRoomListMsg();
            }

            @Override
            public void onLoginFailed(int errorType) {
                Log.d("MainActivity", "login failed " + errorType);
                isLoginSuccess = false;
            }

            @Override
            public void onLogout(int errorType) {
                Log.d("MainActivity", "logout " + errorType);
                // Clearing the flag on logout or failure makes the next onResume log in again.
                isLoginSuccess = false;
            }

            @Override
            public void onMessageInstantReceive(String from, int uid, String msg) {
                Log.d("MainActivity", "inst " + from + ": " + msg);
                // A reply that is not JSON or has no integer requestId is logged and dropped.
                int requestId = 0;
                try {
                    JSONObject object = new JSONObject(msg);
                    requestId = object.getInt(REQUEST_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (requestId == mRoomListRequestId) {
                    RoomListResponseBody responseBody = mGson.fromJson(msg, RoomListResponseBody.class);
                    // Clicks index into this list, so it must stay the same list that is handed to
                    // the adapter: both change together on the UI thread.
                    final List<Channel> channels = responseBody.getData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChannels = channels;
                            mAdapter.setData(mChannels);
                            if (swipe.isRefreshing()) {
                                swipe.setRefreshing(false);
                            }
                        }
                    });
                } else if (requestId == mRoomExistRequestId) {
                    RoomExistResponseBody responseBody = mGson.fromJson(msg, RoomExistResponseBody.class);
                    // The room is entered only when the server says it exists; otherwise the tap
                    // has no visible effect.
                    if (responseBody.getData().isExist() && mTargetChannel != null) {
                        //房间存在，直接进入频道
                        checkAndJoinChatRoom();
                    }
                } else if (requestId == mRoomCreateRequestId) {
                    RoomCreateResponseBody responseBody = mGson.fromJson(msg, RoomCreateResponseBody.class);
                    // Any reply that parses counts as success; the target was built in the dialog
                    // with mAccount as owner, so it opens with role 0.
                    if (responseBody != null && mTargetChannel != null) {
                        checkAndJoinChatRoom();
                    }
                }
            }

            @Override
            public void onLog(String txt) {
                Log.d("MainActivity", "onLog " + txt);
            }
        };
        // The callback is registered here, before onResume calls login, so the login result is not
        // missed.
        mSignalInstance.addCallback(mCallback);

        if (SPUtils.getInstance().getBoolean(IS_GUIDE)) {
            rlGuide.setVisibility(View.GONE);
        } else {
            rlGuide.setVisibility(View.VISIBLE);
        }

        recyclerRooms.setHasFixedSize(true);

        // Two rooms per row.
        mLayoutManager = new GridLayoutManager(this, 2);
        recyclerRooms.setLayoutManager(mLayoutManager);
        recyclerRooms.addItemDecoration(new GridItemSpaceDecoration());
        mAdapter = new ChatRoomRecyclerAdapter(this);
        mAdapter.setOnItemClickListener(new ChatRoomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mChannels, which holds the same list the adapter shows.
                mTargetChannel = mChannels.get(position);
                sendRequestRoomExistMsg(mTargetChannel.getChannelId());
            }
        });
        recyclerRooms.setAdapter(mAdapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendRequestRoomListMsg();
            }
        });
    }

    /**
     * Opens the room in mTargetChannel on the UI thread; for example, if its owner equals mAccount
     * the role is 0, any other owner gives role 2.
     */
    private void checkAndJoinChatRoom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 房主角色为 0，其他人为 2
                int clientRole;
                if (TextUtils.equals(mAccount, mTargetChannel.getOwner())) {
                    clientRole = 0;
                } else {
                    clientRole = 2;
                }
                forwardToChatRoom(mTargetChannel.getChannelId(), mTargetChannel.getName(), clientRole, mTargetChannel.getType());
                // Resets the type so the next created room defaults to 0 unless another mode is
                // tapped.
                mChannelType = 0;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs in while not logged in, so resuming after a success does not log in twice.
        if (!isLoginSuccess) {
            mSignalInstance.login(mAccount);
        }
    }

    @Override
    protected void initUIAndEvent() {

    }

    @Override
    protected void deInitUIAndEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops taking replies, and logs out of the shared signalling instance when this activity
        // is destroyed.
        mSignalInstance.removeCallback(mCallback);
        mSignalInstance.logout();
    }

    /**
     * Without a login it just stops the refresh spinner, so a pull-to-refresh does not spin
     * forever.
     */
    private void sendRequestRoomListMsg() {
        if (!isLoginSuccess) {
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
            return;
        }
        mRoomListRequestId = RandomUtils.randomInt();
        RoomListRequestBody requestBody = new RoomListRequestBody(Actions.APPLY_FOR_ROOM_LIST);

        String reqBody = mGson.toJson(requestBody);
        mSignalInstance.sendRequestToServer("vroom", mRoomListRequestId, reqBody);
        // A pull already shows the spinner; otherwise, such as after login, it is shown here and
        // forced off after 10000 ms if no list reply has hidden it sooner.
        if (!swipe.isRefreshing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipe.setRefreshing(true);
                    swipe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(false);
                        }
                    }, 10000);
                }
            });
        }
    }

    private void sendRequestRoomExistMsg(String channelId) {
        if (!isLoginSuccess) {
            return;
        }
        // Replaces the previous existence id, so only the reply to the latest tap is acted on.
        mRoomExistRequestId = RandomUtils.randomInt();
        RoomExistRequestBody requestBody = new RoomExistRequestBody(Actions.ROOM_IS_EXIST, channelId);

        String reqBody = mGson.toJson(requestBody);
        mSignalInstance.sendRequestToServer("vroom", mRoomExistRequestId, reqBody);
    }

    private void sendRequestCreateRoomMsg(int channelType, String channelOwner, String channelName, String channelId) {
        if (!isLoginSuccess) {
            return;
        }
        mRoomCreateRequestId = RandomUtils.randomInt();
        // The constructor takes the action as its fourth argument, between the name and the id.
        RoomCreateRequestBody requestBody = new RoomCreateRequestBody(channelType, channelOwner, channelName, Actions.OWNER_CREATE_ROOM, channelId);

        String reqBody = mGson.toJson(requestBody);
        mSignalInstance.sendRequestToServer("vroom", mRoomCreateRequestId, reqBody);
    }

    @OnClick(R.id.btn_create_room)
    public void onBtnCreateRoomClicked() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The dialog is shown first and its window content replaced, so the findViewById calls
        // below search dialog_create_room.
        window.setContentView(R.layout.dialog_create_room);
        //允许弹框获取焦点并弹出输入法
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //输入框显示
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //获取宽度
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The dialog spans the full screen width, is 295.33 dp high converted to pixels, and sits
        // at the bottom.
        int dialogWidth = screenWidth;//宽度撑满
        int dialogHeight = (int) DimensionsUtils.dp2px(this, 295.33f);//设置弹框高度
        window.setLayout(dialogWidth, dialogHeight);

        window.setGravity(Gravity.BOTTOM);

        final EditText createRoomEdtTopic = alertDialog.findViewById(R.id.create_room_edt_topic);
        Button createRoomRandomTopic = alertDialog.findViewById(R.id.create_room_btn_random_topic);
        final TextView createRoomMode0 = alertDialog.findViewById(R.id.create_room_txt_mode_0);
        final TextView createRoomMode1 = alertDialog.findViewById(R.id.create_room_txt_mode_1);
        final TextView createRoomMode2 = alertDialog.findViewById(R.id.create_room_txt_mode_2);
        final TextView createRoomMode3 = alertDialog.findViewById(R.id.create_room_txt_mode_3);
        Button btnCreate = alertDialog.findViewById(R.id.btn_create_room);

        createRoomRandomTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoomEdtTopic.setText(TopicConstants.getRandomTopic());
            }
        });

        // Tapping a mode highlights it, resets the other three and makes its index the room type;
        // tapping the third sets mChannelType to 2.
        final TextView[] modes = {createRoomMode0, createRoomMode1, createRoomMode2, createRoomMode3};
        for (int i = 0; i < modes.length; i++) {
            final int finalI = i;
            modes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modes[finalI].setTextColor(Color.parseColor("#09BDF4"));
                    modes[finalI].setBackground(getResources().getDrawable(R.drawable.bg_txt_selected));
                    for (int i = 0; i < modes.length; i++) {
                        if (i != finalI) {
                            modes[i].setTextColor(Color.parseColor("#FFCCCCCC"));
                            modes[i].setBackground(getResources().getDrawable(R.drawable.bg_txt_normal));
                        }
                    }

                    switch (finalI) {
                        case 0:
                            mChannelType = 0;
                            break;
                        case 1:
                            mChannelType = 1;
                            break;
                        case 2:
                            mChannelType = 2;
                            break;
                        case 3:
                            mChannelType = 3;
                            break;
                    }
                }
            });
        }

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty topic shows a toast and leaves the dialog open.
                if (createRoomEdtTopic.getText().toString().isEmpty()) {
                    Toast.makeText(MainActivity.this, "聊天话题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new room gets a random UUID id and mAccount as owner; the dialog closes
                // without waiting for the reply, and if not logged in no request is sent and
                // nothing follows.
                mTargetChannel = new Channel();
                mTargetChannel.setChannelId(UUID.randomUUID().toString());
                mTargetChannel.setName(createRoomEdtTopic.getText().toString());
                mTargetChannel.setType(mChannelType);
                mTargetChannel.setOwner(mAccount);
                sendRequestCreateRoomMsg(mTargetChannel.getType(), mAccount, mTargetChannel.getName(), mTargetChannel.getChannelId());
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Starts ChatRoomActivity; the channel id travels under the CHANNEL_NAME key and the room name
     * under CHAT_TOPIC.
     */
    private void forwardToChatRoom(String channelId, String channelName, int role, int channelType) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("ACCOUNT", mAccount);
        intent.putExtra("CHANNEL_NAME", channelId);
        intent.putExtra("CHAT_TOPIC", channelName);
        intent.putExtra("CLIENT_ROLE", role);
        intent.putExtra("CHANNEL_TYPE", channelType);
        startActivity(intent);
    }

    /**
     * Puts 30 px on every side of each item, so two neighbouring rooms are 60 px apart and items
     * sit 30 px from the edges.
     */
    private static class GridItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private static final int SPACING = 30;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.top = SPACING;
            outRect.bottom = SPACING;
            outRect.left = SPACING;
            outRect.right = SPACING;
        }
    }

    /**
     * Hides the guide and records it, so onCreate keeps it hidden next time.
     */
    @OnClick(R.id.img_pass)
    public void onViewClicked() {
        rlGuide.setVisibility(View.GONE);
        SPUtils.getInstance().put(IS_GUIDE,true);
    }
}
