package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void appStartsAndLogsIn() throws Exception {
        run = new AppRun();
        run.start(true);
        assertNotNull(run.server.awaitPacket(PacketTypes.AUTH, 1000));
    }
}
