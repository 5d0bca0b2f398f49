/*
 * Checks listener registration. Passing true replays the events already tracked, in order, during
 * registration. Registering the same listener again neither duplicates it nor replays again.
 * Unregistering one listener stops only that listener, and unregisterAllListeners stops every
 * listener. Events reach listeners within track itself, while attribute updates are checked only
 * after settle.
 */
package ai.meldarix.sdk.api;

import static org.junit.Assert.assertEquals;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.TrackMessage;
import ai.meldarix.sdk.api.models.TrackViewMessage;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.AppSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    @Test
    public void listenersGetTheHistoryOnRequestAreAddedOnceAndStopWhenUnregistered() {
        SdkHost host = SdkHost.start("TAG123");
        try {
            MeldarixClient.trackView(AppSection.HOME);
            MeldarixClient.track("signup");
            Recorder withHistory = new Recorder();
            Recorder newOnly = new Recorder();
            // With true the listener first gets the earlier view and event. The one-argument form
            // below gets only what happens after registration.
            MeldarixClient.registerMeldarixListener(withHistory, true);
            MeldarixClient.registerMeldarixListener(newOnly);
            // Asserted without settle, so the replay is done before registerMeldarixListener
            // returns.
            assertEquals(Arrays.asList("view Homepage", "event signup"), withHistory.calls);
            assertEquals(Arrays.asList(), newOnly.calls);

            // Registered again, the listener is neither added twice nor given the history again.
            MeldarixClient.registerMeldarixListener(withHistory, true);
            MeldarixClient.track("share");
            MeldarixClient.setCustomAttribute("tier", "gold");
            host.settle();
            assertEquals(Arrays.asList("view Homepage", "event signup", "event share", "attribute tier gold"), withHistory.calls);
            // Both listeners hear each new event and attribute once, which shows the repeated
            // registration did not add withHistory a second time.
            assertEquals(Arrays.asList("event share", "attribute tier gold"), newOnly.calls);

            // Unregistering null must neither throw nor remove any registered listener.
            MeldarixClient.unregisterListener(null);
            MeldarixClient.unregisterListener(newOnly);
            MeldarixClient.track("like");
            // No settle precedes this check, so the event was delivered to withHistory
            // synchronously.
            assertEquals("event like", withHistory.calls.get(withHistory.calls.size() - 1));
            // newOnly stays at its two earlier entries after unregistering.
            assertEquals(2, newOnly.calls.size());
            // The listener left still hears attribute updates.
            MeldarixClient.setCustomAttribute("tier", "silver");
            host.settle();
            assertEquals("attribute tier silver", withHistory.calls.get(withHistory.calls.size() - 1));

            MeldarixClient.unregisterAllListeners();
            int heard = withHistory.calls.size();
            MeldarixClient.track("comment");
            // After unregisterAllListeners the remaining listener records nothing more.
            assertEquals(heard, withHistory.calls.size());
        } finally {
            host.stop();
        }
    }

    /**
     * Records views, events and only the "tier" attribute as short strings, so whole sequences can
     * be compared with list equality. Filtering on tier keeps other attribute updates out of the
     * list.
     */
    private static class Recorder extends MeldarixListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onEvent(Message message) {
            if (message instanceof TrackViewMessage) {
                calls.add("view " + ((TrackViewMessage) message).getAppSection());
            } else if (message instanceof TrackMessage) {
                calls.add("event " + ((TrackMessage) message).getClientEvent());
            }
        }

        @Override
        public void attributeUpdated(String key, Object value) {
            if (key.equals("tier")) {
                calls.add("attribute " + key + " " + value);
            }
        }
    }
}
