/*
 * Runs the SDK's public calls in the order a host app would use them. It starts an SdkHost with a
 * client id and registers a listener that only prints each callback. It then tracks screens and
 * events, sets custom attributes, reports an affinity and an audience, and asks A/B, search and
 * prediction questions. Finally it counts the calls recorded in host.backend by action and prints
 * chosen fields of the last stack call. Time moves only through host.runFor, settle and advance,
 * and settle is called before values the SDK writes are read back.
 */
package example;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.api.models.Audience;
import ai.meldarix.sdk.api.models.MeldarixListener;
import ai.meldarix.sdk.api.models.PredictionModel;
import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.AffinityType;
import ai.meldarix.sdk.api.models.enums.AppSection;
import ai.meldarix.sdk.api.models.enums.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A host app's part, under Robolectric: it starts the backend stand-in and the SDK as an app does,
 * uses the SDK's public calls, and prints what came back and what the stand-in received. It is an
 * example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MeldarixExample {

    @Test
    public void run() throws IOException {
        // Robolectric reports every broadcast it delivers on stderr; that goes to a file here.
        System.setErr(new PrintStream(new FileOutputStream("target/example-stderr.log")));

        // The stand-in, the client id TAG123 as the app's manifest meta-data, then MeldarixClient.start.
        SdkHost host = SdkHost.start("TAG123");
        // Everything after start sits inside try, so host.stop in finally runs even when an SDK
        // call or a print throws.
        try {
            // The listener is registered before any tracking, so its printouts show the updates
            // caused by the steps below.
            MeldarixClient.registerMeldarixListener(new MeldarixListener() {
                @Override
                public void attributeUpdated(String key, Object value) {
                    System.out.println("  listener: attribute " + key + " = " + value);
                }

                @Override
                public void affinityDetected(AffinityType type, String value, String keyword) {
                    System.out.println("  listener: affinity " + type + " " + value + " (" + keyword + ")");
                }

                @Override
                public void audiencesUpdated(ArrayList<Audience> audiences) {
                    // names turns a null list into an empty one, so a missing list prints as [].
                    System.out.println("  listener: audiences " + names(audiences));
                }

                @Override
                public void predictionsUpdated(ArrayList<PredictionModel> predictions) {
                    for (PredictionModel model : predictions) {
                        // Each model prints its display name, its prediction and its score in
                        // brackets.
                        System.out.println("  listener: prediction " + model.getDisplayName() + " = " + model.getPrediction() + " (" + model.getPredictionScore() + ")");
                    }
                }

                @Override
                public void onEvent(Message message) {
                    System.out.println("  listener: " + message.getType());
                }
            });

            System.out.println("== screens and events");
            // The five sections follow a shopping path in order; only PRODUCT passes a title, and
            // the others pass null.
            AppSection[] screens = {AppSection.HOME, AppSection.CATEGORY, AppSection.PRODUCT, AppSection.CART, AppSection.ORDER_CONFIRMATION};
            for (AppSection screen : screens) {
                MeldarixClient.trackView(screen, screen == AppSection.PRODUCT ? "Running shoes" : null);
                if (screen == AppSection.PRODUCT) {
                    // On the product screen one event from the EventType enum and one free-named
                    // event are tracked before the clock moves on.
                    MeldarixClient.track(EventType.ADDED_TO_CART);
                    MeldarixClient.track("click_buy_now");
                }
                // Page views less than a second apart count as one.
                host.runFor(1100);
            }
            System.out.println("client events: " + MeldarixClient.getClientEvents());

            System.out.println("== custom attributes");
            // Both setter forms are used: one key with its value, and a map that may hold several
            // keys.
            MeldarixClient.setCustomAttribute("isVip", true);
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("favoriteStore", "Downtown");
            MeldarixClient.setCustomAttribute(attributes);
            // settle runs before the values are read back.
            host.settle();
            // The second read passes String.class to get the value back as a String.
            System.out.println("isVip = " + MeldarixClient.getAttributeValue("isVip") + ", favoriteStore = " + MeldarixClient.getAttributeValue("favoriteStore", String.class));
            // Neither key is set in this method, so these print whatever the SDK itself holds for
            // them, or null.
            System.out.println("pageCount = " + MeldarixClient.getAttributeValue("pageCount") + ", city = " + MeldarixClient.getAttributeValue("city"));

            System.out.println("== affinities");
            MeldarixClient.reportAffinity(AffinityType.BRAND, "Nike");
            // The affinities are worked out from a free-text product title here, not reported
            // directly.
            System.out.println("calculated from a product title: " + MeldarixClient.calculateAffinities("Nike running sneakers in Red"));
            System.out.println("stored affinities: " + MeldarixClient.getAllAffinities());

            System.out.println("== audiences, A/B test, search suggestions");
            MeldarixClient.reportAudience("VIP");
            host.settle();
            System.out.println("audiences: " + names(MeldarixClient.getAudiences()));
            System.out.println("in A/B test group NewCheckout: " + MeldarixClient.isInABTestGroup("NewCheckout"));
            System.out.println("search suggestions: " + MeldarixClient.getAdaptiveSearchSuggestions());
            // The no-argument form and the form with the prefix "r" are printed side by side.
            System.out.println("search suggestions for \"r\": " + MeldarixClient.getAdaptiveSearchSuggestions("r"));

            System.out.println("== predictions");
            System.out.println("requested: " + MeldarixClient.requestPrediction());
            // The clock moves in two steps before the recorded calls are read: running for 1.5 s,
            // then advancing 10 s.
            host.runFor(1500);
            host.advance(10000);

            System.out.println("== what the stand-in received");
            // A TreeMap prints the actions sorted by name. merge adds 1 per call, so two calls
            // with action x and one with y print {x=2, y=1}.
            Map<String, Integer> actions = new TreeMap<>();
            for (Map<String, String> call : host.backend.calls()) {
                actions.merge(call.get("action"), 1, Integer::sum);
            }
            System.out.println("calls by action: " + actions);
            Map<String, String> stack = host.lastStack();
            // A key absent from the last stack prints as null.
            for (String key : new String[]{"user_id", "session_id", "pv", "section", "events", "audiences", "brands", "colors", "predictions", "is_conversion"}) {
                System.out.println("last stack " + key + " = " + stack.get(key));
            }
        } finally {
            host.stop();
        }
    }

    /**
     * Keeps the list's order and reads only each audience's name.
     */
    private static ArrayList<String> names(ArrayList<Audience> audiences) {
        ArrayList<String> names = new ArrayList<>();
        if (audiences != null) {
            for (Audience audience : audiences) {
                names.add(audience.getName());
            }
        }
        return names;
    }
}
