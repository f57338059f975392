package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * ONUHelper stack core (ONUHelper -> OnuControllerImpl -> OnuTelnetSession -> CommandManager) against the stand-in ONU
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuHelperTest {

    /** The box's control channel: a link that is already up */
    static final class BoxChannel extends TransmissionChannel {
        boolean open;

        @Override
        public void open() {
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isConnected() {
            return open;
        }
    }

    private OnuShellStub onu;
    private BoxChannel channel;
    private ONUHelper helper;

    @BeforeClass
    public static void deviceRoot() throws IOException {
        File root = Files.createTempDirectory("onu-root").toFile();
        System.setProperty(OnuConfigDatabase.DEVICE_ROOT_PROPERTY, root.getAbsolutePath());
        System.setProperty(OnuTelnetSession.HOST_PROPERTY, "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        Field f = ONUHelper.class.getDeclaredField("onuHelper");
        f.setAccessible(true);
        f.set(null, null);
        OnuStatus.getInstance().reset();
        channel = new BoxChannel();
        Context context = RuntimeEnvironment.getApplication();
        helper = ONUHelper.getInstance(context, channel);
    }

    @After
    public void tearDown() throws IOException {
        helper.destroy();
        if (onu != null) {
            onu.close();
        }
    }

    private ONUHelper onuOf(OnuShellStub.Kind kind) throws IOException {
        onu = new OnuShellStub(kind);
        System.setProperty(OnuTelnetSession.PORT_PROPERTY, String.valueOf(onu.getPort()));
        return helper;
    }

    @Test
    public void boxChannelAndPower() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(helper, ONUHelper.getInstance(context, new BoxChannel()));
        assertFalse(helper.isChannelCreated());
        assertTrue(helper.createChannel());
        assertTrue(helper.isChannelCreated());
        assertTrue(helper.destroyChannel());
        assertFalse(helper.isChannelCreated());
        assertTrue(helper.powerOn());
        assertTrue(helper.isPowerOn());
    }

    @Test
    public void bannerX660IsBoxOnuOnGpon() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.BOX_GPON).init(OnuConst.PonType.GPON));
        assertEquals(OnuConst.OnuType.TypeA, OnuStatus.getInstance().getOnuType());
        assertEquals(OnuConst.PonType.GPON, OnuStatus.getInstance().getPonType());
        assertTrue(helper.getConfigure() instanceof StubOnuConfigurator);
        assertTrue(channel.isConnected());
    }

    @Test
    public void bannerX460IsBoxOnuOnEpon() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.BOX_EPON).init(null));
        assertEquals(OnuConst.OnuType.TypeA, OnuStatus.getInstance().getOnuType());
        assertEquals(OnuConst.PonType.EPON, OnuStatus.getInstance().getPonType());
    }

    @Test
    public void broadcomBannerLogsInAsTypeB() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.BROADCOM).init(null));
        assertEquals(1, onu.logins());
        assertEquals(OnuConst.OnuType.TypeB, OnuStatus.getInstance().getOnuType());
        assertTrue(helper.getConfigure() instanceof OnuServiceImpl);
        onu.store().put("pon", "EPON");
        assertEquals(OnuConst.PonType.EPON, ((OnuOperations) helper.getConfigure()).getPonType());
    }

    @Test
    public void hisenseBannerLogsInAsTypeC() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.HISENSE).init(null));
        assertEquals(1, onu.logins());
        assertEquals(OnuConst.OnuType.TypeC, OnuStatus.getInstance().getOnuType());
        assertTrue(helper.getConfigure() instanceof OnuCommandApi);
        assertEquals(OnuConst.PonType.GPON, OnuStatus.getInstance().getPonType());
    }

    @Test
    public void wrongPasswordFailsInit() throws Exception {
        onuOf(OnuShellStub.Kind.HISENSE);
        onu.setPassword("secret");
        assertEquals(OnuConst.ErrorNO.FAIL, helper.init(null));
        assertEquals(0, onu.logins());
    }

    @Test
    public void idleSessionSendsHeartbeat() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.BROADCOM).init(OnuConst.PonType.GPON));
        Object control = field(helper, "control");
        field(field(control, "session"), "idleTimeoutMs", 500L);
        long end = System.currentTimeMillis() + 10000;
        while (onu.heartbeats() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        field(control, "autoReconnect", false); // no reconnect to the next test's ONU after destroy
        assertTrue(onu.heartbeats() > 0);
        assertEquals(1, onu.logins());
    }

    @Test
    public void idleBoxOnuWithoutHeartbeatIsReconnected() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, onuOf(OnuShellStub.Kind.BOX_GPON).init(OnuConst.PonType.GPON));
        Object control = field(helper, "control");
        field(field(control, "session"), "idleTimeoutMs", 500L);
        long end = System.currentTimeMillis() + 10000;
        while (onu.logins() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        field(control, "autoReconnect", false);
        assertEquals(2, onu.logins()); // the box ONU has no heartbeat command: the session logs in again
        assertEquals(OnuConst.OnuType.TypeA, OnuStatus.getInstance().getOnuType());
    }

    @Test
    public void destroyReleasesTheSession() throws Exception {
        onuOf(OnuShellStub.Kind.BOX_GPON).init(null);
        assertTrue(helper.destroy());
        try {
            helper.getConfigure();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void boxOnuKeepsSettingsInDatabaseAndRestoresThem() throws Exception {
        onuOf(OnuShellStub.Kind.BOX_GPON).init(OnuConst.PonType.GPON);
        OnuOperations ops = (OnuOperations) helper.getConfigure();
        Context context = RuntimeEnvironment.getApplication();
        LoidAuthInfoDao loids = new LoidAuthInfoDao(context);
        ItmsConfigDao itms = new ItmsConfigDao(context);
        WanDao wans = new WanDao(context);
        loids.deleteAll(loids.queryAll());
        itms.deleteAll(itms.queryAll());
        wans.deleteAll(wans.queryAll());

        // nothing kept: restore plays back the factory settings
        ops.restoreConfig();
        assertEquals("10000100", loids.queryByField(ConfigRecord.IS_FACTORY, false).get(0).getLoid());
        assertEquals("hgw", itms.queryByField(ConfigRecord.IS_FACTORY, false).get(0).getAcsUser());

        ops.setLoidAuthInfo(new LoidAuthInfo("user-loid", "pw"));
        ops.setItmsConfig(ops.createDefaultItmsConfig(WanConfigFactory.AreaCode.COMMON, WanConfigFactory.Operator.CUCC));
        Wan wan = ops.createDefaultWan(WanConfigFactory.AreaCode.YUNNAN, WanConfigFactory.Operator.CTCC);
        ops.createWan(wan);
        ops.restoreConfig();

        List<LoidAuthInfo> kept = loids.queryByField(ConfigRecord.IS_FACTORY, false);
        assertEquals(1, kept.size());
        assertEquals("user-loid", kept.get(0).getLoid());
        List<ItmsConfig> keptItms = itms.queryByField(ConfigRecord.IS_FACTORY, false);
        assertEquals("cpe", keptItms.get(0).getAcsUser());
        Wan keptWan = wans.queryByField(ConfigRecord.IS_FACTORY, false).get(0);
        assertEquals(Wan.NetModel.PPPOE, keptWan.getNetModel());
        assertEquals("PPPOE_USER_PLACEHOLDER", keptWan.getPppoe().getUser());
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void field(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
