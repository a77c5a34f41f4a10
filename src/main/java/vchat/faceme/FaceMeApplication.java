/*
 * Sets up the process on start: core utilities, then ARouter with its route tables registered by
 * reflection, then the greenDAO session kept in a static field, then the IM client with its
 * receive listeners before it connects. Two static listeners sort incoming IM messages. Match-call
 * messages go to the video match manager, and room notifications and operations go to RoomManager.
 * Other chatroom messages become RoomMessage items, which RoomManager either shows at once with a
 * RoomMessageEvent or keeps pending until it is ready. The FCM token is fetched for a logged-in
 * user, and the config is loaded in the background.
 */
package vchat.faceme;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.kevin.core.app.KlCore;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import vchat.common.DaoMaster;
import vchat.common.DaoSession;
import vchat.common.fcm.FcmManager;
import vchat.common.greendao.MySQLiteOpenHelper;
import vchat.common.event.RoomMessageEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.greendao.im.room.ImRoomOperationBean;
import vchat.common.im.bean.RoomMessage;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.call.CallManager;
import vchat.common.video.VideoMatchMessageManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.entity.response.ConfigInfo;

public class FaceMeApplication extends Application {
    /** The route tables that ARouter's build plugin would register: arouter-api's own and the app's. */
    private static final String[] ROUTE_TABLES = {"Root$$arouterapi", "Providers$$arouterapi",
            "Root$$app", "Providers$$app", "Interceptors$$app"};
    /** Hands the match-call IM messages to the video match. */
    private static final RongyunUtily.IReceiveListener MATCH_CALLS = (message, left) -> {
        // Only ImMatchCallMessageBean content passes, and the left count and sent time go along
        // with it to the match manager.
        if (message.getContent() instanceof ImMatchCallMessageBean) {
            VideoMatchMessageManager.getInstance().onMatchMessageReceived(message.getContent(), left, message.getSentTime());
        }
    };
    /** Hands the voice room's IM messages to the room: its notifications, operations and chat. */
    private static final RongyunUtily.IReceiveListener ROOM_MESSAGES = (message, left) -> {
        MessageContent content = message.getContent();
        RoomManager rooms = RoomManager.getInstance();
        // Notifications and operations are handled whatever the conversation type; only the
        // remaining content needs a chatroom conversation.
        if (content instanceof ImRoomNtfBean) {
            rooms.handleRoomNotify((ImRoomNtfBean) content);
        } else if (content instanceof ImRoomOperationBean) {
            rooms.handleRoomOperation((ImRoomOperationBean) content);
        } else if (message.getMessage().getConversationType() == Conversation.ConversationType.CHATROOM) {
            RoomMessage roomMessage = new RoomMessage();
            // Gift content is typed TYPE_GIFT, and its gift info is set on the room before the
            // message is queued or shown. Anything else is typed as chat.
            roomMessage.setType(content instanceof ImRoomGiftBean ? RoomMessage.TYPE_GIFT : RoomMessage.TYPE_CHAT);
            if (content instanceof ImRoomGiftBean) {
                rooms.setGiftInfo(((ImRoomGiftBean) content).getGift_info());
            }
            roomMessage.setContent(content);
            roomMessage.setSenderId(message.getSenderUserId());
            // Before the room is ready, the message waits as pending and no event is posted.
            if (rooms.isReady()) {
                rooms.addMessage(roomMessage);
                RoomMessageEvent event = new RoomMessageEvent();
                event.setMessage(roomMessage);
                EventBus.getDefault().post(event);
            } else {
                rooms.addPendingMessage(roomMessage);
            }
        }
    };
    /**
     * This stays null until onCreate has run.
     */
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        KlCore.init(this);
        Utils.init(this);
        initRouter();
        // No identity scope: a query answers fresh rows, which the stores compare with what they are given.
        daoSession = new DaoMaster(new MySQLiteOpenHelper(this, "faceme.db").getWritableDb())
                .newSession(IdentityScopeType.None);
        RongyunUtily.getInstance().init(this);
        // Removing before adding keeps a listener that is already registered from going in twice.
        // The same is done for CallManager and the room listener.
        RongyunUtily.getInstance().removeReceiveListener(MATCH_CALLS);
        RongyunUtily.getInstance().addReceiveListener(MATCH_CALLS);
        RongyunUtily.getInstance().removeReceiveListener(CallManager.getInstance());
        RongyunUtily.getInstance().addReceiveListener(CallManager.getInstance());
        RongyunUtily.getInstance().removeReceiveListener(ROOM_MESSAGES);
        RongyunUtily.getInstance().addReceiveListener(ROOM_MESSAGES);
        // Speaking reports from the voice engine go to RoomManager's own setUserSpeaking.
        RoomManager.getInstance().setVoiceEngineListener(RoomManager.getInstance()::setUserSpeaking);
        // Connects only after every listener is in place, so no message received on connect goes
        // past them.
        RongyunUtily.getInstance().connect(UserManager.getInstance().getUserInfo());
        if (UserManager.getInstance().isLogin()) {
            FcmManager.getInstance().fetchToken();
        }
        RxTools2Kt.exec(new IExec<ConfigInfo>() {
            @Override
            public ConfigInfo doInBackground() {
                return ConfigManager.getInstance().loadConfig();
            }

            @Override
            public void onSuccess(ConfigInfo result) {
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }

    private void initRouter() {
        try {
            // Each table is passed by its full class name to LogisticsCenter's register method,
            // which is called statically through reflection, for example
            // com.alibaba.android.arouter.routes.ARouter$$Root$$app.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                try {
                    // A table that fails to load is skipped on its own, and the rest are still
                    // registered.
                    register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
                } catch (ReflectiveOperationException ignored) {
                    // a module with no interceptors has no such table
                }
            }
        } catch (NoSuchMethodException e) {
            // Without the register method, startup stops here.
            throw new IllegalStateException(e);
        }
        // ARouter is initialised only after the tables are in.
        ARouter.init(this);
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
