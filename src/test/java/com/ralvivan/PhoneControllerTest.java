package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.stub.PhoneModule;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The telephone line of an ST327 through PhoneController, over a pseudo-terminal to the PhoneModule stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneControllerTest {

    private static String pin(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(DeviceRoot.path("/sys/devices/soc.0/xt_dev.68/" + name)))).trim();
    }

    @Test
    public void offHookDialOnHookAndRinging() throws Exception {
        DeviceTestSupport.useDevice("ST-4");
        try (PtyPort port = new PtyPort(DeviceController.getInstance().getTelePhoneSerialPortPath())) {
            PhoneModule line = new PhoneModule(port.in, port.out);
            PhoneController phone = PhoneController.getInstance();
            assertTrue(phone.initPhone()); // module powered on the RJ11 socket, its port opened
            assertTrue(pin("xt_phone_rj11_en").endsWith("1"));
            assertTrue(phone.setPhoneMode()); // phone mode
            assertTrue(line.isPhoneMode());

            assertTrue(phone.setOffHook());
            assertTrue(phone.sendDial1());
            assertTrue(phone.sendDial0());
            assertTrue(phone.sendDialStar());
            assertTrue(phone.sendDialPound());
            assertEquals("10*#", line.getDialled());
            assertTrue(phone.setOnHook());
            assertFalse(line.isOffHook());

            final BlockingQueue<Integer> rings = new LinkedBlockingQueue<Integer>();
            phone.setObserver(new RingingListener() {
                @Override
                public void onRinging(int status) {
                    rings.add(status);
                }
            });
            line.ring();
            assertEquals(Integer.valueOf(1), rings.poll(5, TimeUnit.SECONDS));
            // the ack has no reply: let the device clock pass its 150 ms wait
            Thread clock = new Thread(() -> SystemClock.sleep(300));
            clock.start();
            assertTrue(phone.sendRingingHookAck());
            clock.join();
            assertEquals(1, line.getRingAcks());
            line.stopRinging();
            assertEquals(Integer.valueOf(0), rings.poll(5, TimeUnit.SECONDS));

            assertTrue(phone.setDisconnPhoneMode());
            assertFalse(line.isPhoneMode());
            assertTrue(phone.uninitPhone());
            assertTrue(pin("xt_phone_rj11_en").endsWith("0"));
            line.close();
        }
    }
}
