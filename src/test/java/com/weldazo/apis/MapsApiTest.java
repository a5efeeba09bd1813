/*
 * Exercises each REST manager (autosuggest, geocode, reverse geocode, nearby, place details and
 * directions) against the local server that TestSupport.startStub launches, and also covers
 * HttpHelper and CopyInputStream. Asynchronous calls hand their code and value to a
 * TestSupport.Result, and done() pumps the main looper until that code is set. setUp must precede
 * every test, since it both points the API URL property at the server and installs the licence
 * key. Tests that blank the key or redirect the URL rely on the next setUp to restore them.
 * Failure codes differ by manager and by cause, so each case is asserted per manager.
 */
package com.weldazo.apis;

import static com.weldazo.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.weldazo.LicenceManager;
import com.weldazo.TestSupport;
import com.weldazo.TestSupport.Result;
import com.weldazo.apis.error.InputException;
import com.weldazo.apis.error.LicenceKeyMissingException;
import com.weldazo.apis.place.Place;
import com.weldazo.apis.place.autosuggest.AutoSuggest;
import com.weldazo.apis.place.autosuggest.AutoSuggestManager;
import com.weldazo.apis.place.details.PlaceDetailsManager;
import com.weldazo.apis.place.geocoder.GeocodeManager;
import com.weldazo.apis.place.nearby.NearbyManager;
import com.weldazo.apis.place.reversegeocode.ReverseGeocodeManager;
import com.weldazo.apis.routing.Advise;
import com.weldazo.apis.routing.DirectionManager;
import com.weldazo.apis.routing.Trip;
import com.weldazo.apis.utils.CopyInputStream;
import com.weldazo.apis.utils.HttpHelper;
import com.weldazo.util.GeoPoint;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MapsApiTest {
    /**
     * Shared coordinate, used both as the nearby search centre and as the valid point in key and
     * input checks.
     */
    private static final GeoPoint DELHI = new GeoPoint(28.6, 77.2);
    private int port;

    @Before
    public void setUp() throws Exception {
        // The server process starts only on the first call, but every call rewrites the API and
        // beacon URL properties, which undoes a URL change made by an earlier test.
        port = TestSupport.startStub();
        // Every manager call here needs a REST key; tests that clear or blank it depend on this
        // line to restore it for the next test.
        LicenceManager.getInstance().setRestLicenseKey("test-key");
    }

    /**
     * Waits up to ten seconds for the listener. Result.set writes value before code, so once code
     * is non-null the value is visible. On timeout it returns whatever value is there, and the
     * caller's assertion fails instead.
     */
    private static <T> T done(Result<T> result) throws InterruptedException {
        await(() -> result.code != null);
        return result.value;
    }

    /**
     * Reduces places to their names so result order can be compared as one list.
     */
    private static List<String> names(List<? extends Place> places) {
        return places.stream().map(Place::getName).collect(Collectors.toList());
    }

    @Test
    public void autoSuggestAsyncAndSync() throws Exception {
        Result<ArrayList<AutoSuggest>> result = new Result<>();
        // With true the result goes to the listener; with false, as on the next sync call, the
        // list is returned directly and the listener may be null.
        new AutoSuggestManager().getSuggestions("atm", result::set, true);
        // The order here is the order the server returns, unlike nearby, whose results are sorted
        // by distance.
        assertEquals(Arrays.asList("Sector 21 ATM", "Connaught Place ATM", "Khan Market ATM"), names(done(result)));
        assertEquals(0, (int) result.code);

        // The synchronous call returns on the calling thread, so no looper pumping is needed
        // before reading the first element.
        ArrayList<AutoSuggest> sync = new AutoSuggestManager().getSuggestions("INFOCITY", null, false);
        assertEquals("P1", sync.get(0).getId());
        assertEquals(23.1929, sync.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void geocodeFindsByAddress() throws Exception {
        Result<ArrayList<Place>> result = new Result<>();
        new GeocodeManager().getPlace("Infocity, Gandhinagar", result::set);
        assertEquals(Arrays.asList("Infocity Tower"), names(done(result)));
        assertEquals("Infocity, Gandhinagar, Gujarat", result.value.get(0).getAddress());
    }

    @Test
    public void reverseGeocodeGivesTheNearestPlace() throws Exception {
        Result<Place> result = new Result<>();
        new ReverseGeocodeManager().getPlace(new GeoPoint(28.6125, 77.2290), result::set);
        assertEquals("India Gate Lawns", done(result).getName());

        Result<Place> sea = new Result<>();
        new ReverseGeocodeManager().getPlace(new GeoPoint(15.0, 65.0), sea::set);
        // A point in open sea gives a null place with code 1, not an error code.
        assertNull(done(sea));
        assertEquals(1, (int) sea.code);
    }

    @Test
    public void nearbyFiltersByCodeAndSortsByDistance() throws Exception {
        Result<ArrayList<Place>> result = new Result<>();
        // The ATM category with no keyword returns the same three ATMs as autosuggest, here
        // nearest first from DELHI. With a fourth argument of 2 instead of 1, the same category
        // returns nothing and code 1.
        new NearbyManager().getNearbyPlaces("ATM", null, DELHI, 1, result::set);
        assertEquals(Arrays.asList("Khan Market ATM", "Connaught Place ATM", "Sector 21 ATM"), names(done(result)));

        Result<ArrayList<Place>> keyword = new Result<>();
        new NearbyManager().getNearbyPlaces(null, "coffee", DELHI, 0, keyword::set);
        assertEquals(Arrays.asList("Janpath Coffee House"), names(done(keyword)));

        Result<ArrayList<Place>> words = new Result<>();
        // A two-word keyword matches the same single place as the one-word keyword.
        new NearbyManager().getNearbyPlaces(null, "coffee house", DELHI, 0, words::set);
        assertEquals(Arrays.asList("Janpath Coffee House"), names(done(words)));
    }

    @Test
    public void placeDetailsById() throws Exception {
        Result<Place> result = new Result<>();
        new PlaceDetailsManager().getPlaceDetails("P3", result::set);
        assertEquals("Akshardham Cafe", done(result).getName());
    }

    @Test
    public void directionsMergeViaLegsThenAlternatives() throws Exception {
        GeoPoint start = new GeoPoint(28.6, 77.2);
        GeoPoint via = new GeoPoint(28.55, 77.15);
        GeoPoint end = new GeoPoint(28.5, 77.1);
        DirectionManager manager = new DirectionManager();
        manager.setRouteType(DirectionManager.RouteType.SHORTEST);
        manager.setAvoid(DirectionManager.Avoid.FERRIES);
        Result<ArrayList<Trip>> result = new Result<>();
        // The via points go in a mutable ArrayList, the parameter type; null is also accepted, as
        // everyManagersCode shows.
        manager.getDirections(start, end, new ArrayList<>(Arrays.asList(via)), result::set);
        ArrayList<Trip> trips = done(result);

        assertEquals(0, (int) result.code);
        assertEquals(2, trips.size());
        Trip merged = trips.get(0);
        // The stand-in's legs are 7399 m and 7401 m at 10 m/s.
        assertEquals(7399 + 7401, merged.getDistance());
        // At 10 m/s the legs take 739.9 s and 740.1 s, yet each is expected as 740, so each leg
        // adds a whole-second duration to the merged trip.
        assertEquals(740 + 740, merged.getDuration());
        List<Long> meters = merged.getAdvises().stream().map(Advise::getDistance).collect(Collectors.toList());
        // Advise distances are cumulative across legs: 0 at the start, 7399 on arriving at the via
        // point, 7399 again for the second leg's first advise, and 7399 + 7401 = 14800 at the end.
        assertEquals(Arrays.asList(0L, 7399L, 7399L, 7399L + 7401L), meters);
        assertEquals(via.getLatitudeE6(), merged.getAdvises().get(1).getGeoPoint().getLatitudeE6());
        // The merged path holds the via point twice, as the end of the first leg and the start of
        // the second, with no deduplication; only longitudes are compared.
        assertEquals(Arrays.asList(start, via, via, end).stream().map(GeoPoint::getLongitudeE6).collect(Collectors.toList()),
                merged.getPath().stream().map(GeoPoint::getLongitudeE6).collect(Collectors.toList()));
        // The second trip is an alternative route with its own three-point path, longer than the
        // merged two-leg route.
        Trip alternative = trips.get(1);
        assertEquals(3, alternative.getPath().size());
        assertTrue(alternative.getDistance() > 7399 + 7401);
    }

    @Test
    public void httpHelperAndCopyInputStream() throws Exception {
        String base = "http://127.0.0.1:" + port;
        assertEquals(200, HttpHelper.fetchStatusCode(base + "/advancedmaps/v1/k/place_detail?place_id=P1"));
        // The empty key segment between the slashes makes the server reply 401, which
        // fetchStatusCode returns as is.
        assertEquals(401, HttpHelper.fetchStatusCode(base + "/advancedmaps/v1//place_detail?place_id=P1"));
        // An unknown path and a port with no listener both give -1, so a caller cannot tell them
        // apart by the status alone.
        assertEquals(-1, HttpHelper.fetchStatusCode(base + "/missing"));
        assertEquals(-1, HttpHelper.fetchStatusCode(unreachable()));
        // fetchStream returns null rather than throwing, both for the unknown path and for the
        // refused connection.
        assertNull(HttpHelper.fetchStream(base + "/missing"));
        assertNull(HttpHelper.fetchStream(unreachable()));

        InputStream stream = HttpHelper.fetchStream(base + "/advancedmaps/v1/k/place_detail?place_id=P1");
        CopyInputStream copy = new CopyInputStream(stream);
        byte[] first = copy.toInputStream().readAllBytes();
        assertTrue(new String(first).contains("\"Infocity Tower\""));
        // toInputStream can be called twice on the same copy and gives identical bytes, so the
        // reply is buffered, not read through.
        assertArrayEquals(first, copy.toInputStream().readAllBytes());

        byte[] large = new byte[600];
        Arrays.fill(large, (byte) 7);
        // Swapping the public input field and calling copy() directly shows that copy returns the
        // byte count read and that later toInputStream calls reflect the new 600 bytes, not the
        // first reply.
        copy.input = new ByteArrayInputStream(large);
        assertEquals(600, copy.copy());
        assertArrayEquals(large, copy.toInputStream().readAllBytes());
    }

    /**
     * Binds a free port and closes it on return, so the URL names a port with no listener unless
     * something reuses it in between.
     */
    private static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * The key check runs before input validation: with no key, even valid input throws
     * LicenceKeyMissingException. With a key, a null query, address, point, id or destination, or
     * a nearby call with both category and keyword null, throws InputException. Both checks happen
     * synchronously, before any request.
     */
    @Test
    public void everyManagerNeedsTheKeyThenItsInput() {
        LicenceManager.getInstance().setRestLicenseKey(null);
        assertThrows(LicenceKeyMissingException.class, () -> new AutoSuggestManager().getSuggestions("a", null, true));
        assertThrows(LicenceKeyMissingException.class, () -> new GeocodeManager().getPlace("a", null));
        assertThrows(LicenceKeyMissingException.class, () -> new ReverseGeocodeManager().getPlace(DELHI, null));
        assertThrows(LicenceKeyMissingException.class, () -> new NearbyManager().getNearbyPlaces("ATM", null, DELHI, 1, null));
        assertThrows(LicenceKeyMissingException.class, () -> new PlaceDetailsManager().getPlaceDetails("P1", null));
        assertThrows(LicenceKeyMissingException.class, () -> new DirectionManager().getDirections(DELHI, DELHI, null, null));

        LicenceManager.getInstance().setRestLicenseKey("test-key");
        assertThrows(InputException.class, () -> new AutoSuggestManager().getSuggestions(null, null, true));
        assertThrows(InputException.class, () -> new GeocodeManager().getPlace(null, null));
        assertThrows(InputException.class, () -> new ReverseGeocodeManager().getPlace(null, null));
        assertThrows(InputException.class, () -> new NearbyManager().getNearbyPlaces(null, null, DELHI, 1, null));
        assertThrows(InputException.class, () -> new PlaceDetailsManager().getPlaceDetails(null, null));
        assertThrows(InputException.class, () -> new DirectionManager().getDirections(DELHI, null, null, null));
    }

    /**
     * Asks every manager once, sync autosuggest giving null, and returns the listeners' codes:
     * autosuggest, geocode, reverse geocode, nearby, details, directions.
     */
    private static List<Integer> everyManagersCode() throws Exception {
        // All six requests start before any wait, so they are in flight together and done() pumps
        // the looper for all of them.
        Result<ArrayList<AutoSuggest>> suggest = new Result<>();
        new AutoSuggestManager().getSuggestions("atm", suggest::set, true);
        // The synchronous autosuggest returns null in both failure scenarios that call this
        // helper, instead of throwing.
        assertNull(new AutoSuggestManager().getSuggestions("atm", null, false));
        Result<ArrayList<Place>> geocode = new Result<>();
        new GeocodeManager().getPlace("Delhi", geocode::set);
        Result<Place> reverse = new Result<>();
        new ReverseGeocodeManager().getPlace(DELHI, reverse::set);
        Result<ArrayList<Place>> nearby = new Result<>();
        new NearbyManager().getNearbyPlaces("ATM", null, DELHI, 1, nearby::set);
        Result<Place> details = new Result<>();
        new PlaceDetailsManager().getPlaceDetails("P1", details::set);
        Result<ArrayList<Trip>> directions = new Result<>();
        new DirectionManager().getDirections(DELHI, DELHI, null, directions::set);

        done(suggest);
        done(geocode);
        done(reverse);
        done(nearby);
        done(details);
        done(directions);
        // The codes are listed in the order given in the method comment, and the callers compare
        // them to that order.
        return Arrays.asList(suggest.code, geocode.code, reverse.code, nearby.code, details.code, directions.code);
    }

    @Test
    public void noReplyGivesEachManagersOwnCode() throws Exception {
        // An empty but non-null key passes the missing-key check; autosuggest then reports 2 while
        // the other five managers report 1.
        LicenceManager.getInstance().setRestLicenseKey("");
        assertEquals(Arrays.asList(2, 1, 1, 1, 1, 1), everyManagersCode());
    }

    @Test
    public void unreadableReplyStillReachesTheListener() throws Exception {
        // A one-element array lets the handler lambda read whatever body the test sets between
        // requests; a length of 0 in sendResponseHeaders makes the reply chunked, so any body size
        // works.
        String[] body = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body[0].getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Points the managers at this server instead of the one from setUp; the next setUp
        // restores the property through startStub.
        System.setProperty("weldazo.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Result<ArrayList<Trip>> empty = new Result<>();
            new DirectionManager().getDirections(DELHI, DELHI, null, empty::set);
            done(empty);
            body[0] = "{\"results\":{\"trips\":[{\"length\":1}]}}";
            Result<ArrayList<Trip>> noPath = new Result<>();
            new DirectionManager().getDirections(DELHI, DELHI, null, noPath::set);
            done(noPath);
            // An empty body gives directions code 1, while a trip with a length but no path gives
            // code 2.
            assertEquals(Arrays.asList(1, 2), Arrays.asList(empty.code, noPath.code));

            body[0] = "<html>";
            // An HTML body gives 2 from five managers but 1 from directions, so each manager maps
            // an unreadable reply to its own code.
            assertEquals(Arrays.asList(2, 2, 2, 2, 2, 1), everyManagersCode());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void errorReplyGivesCodeTwoAndNoMatchCodeOne() throws Exception {
        Result<ArrayList<AutoSuggest>> suggest = new Result<>();
        // Empty strings pass the null input check; the server's error reply gives code 2, and the
        // synchronous autosuggest gives null.
        new AutoSuggestManager().getSuggestions("", suggest::set, true);
        assertNull(new AutoSuggestManager().getSuggestions("", null, false));
        Result<ArrayList<Place>> geocode = new Result<>();
        new GeocodeManager().getPlace("", geocode::set);
        Result<Place> details = new Result<>();
        new PlaceDetailsManager().getPlaceDetails("", details::set);
        done(suggest);
        done(geocode);
        done(details);
        assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(suggest.code, geocode.code, details.code));

        Result<ArrayList<AutoSuggest>> noSuggest = new Result<>();
        new AutoSuggestManager().getSuggestions("zzz", noSuggest::set, true);
        // A query with no matches returns an empty list from the synchronous call, not null, and
        // code 1 from each listener.
        assertTrue(new AutoSuggestManager().getSuggestions("zzz", null, false).isEmpty());
        Result<ArrayList<Place>> noGeocode = new Result<>();
        new GeocodeManager().getPlace("zzz", noGeocode::set);
        Result<ArrayList<Place>> noNearby = new Result<>();
        new NearbyManager().getNearbyPlaces("ATM", null, DELHI, 2, noNearby::set);
        Result<Place> noDetails = new Result<>();
        new PlaceDetailsManager().getPlaceDetails("P99", noDetails::set);
        done(noSuggest);
        done(noGeocode);
        done(noNearby);
        done(noDetails);
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(noSuggest.code, noGeocode.code, noNearby.code, noDetails.code));
    }
}
