/*
 * Drives the app's real request classes and HeartBeatManager over HTTP against a
 * RiderBackendStandIn started fresh for each test, with one registered rider whose WhoAmI every
 * request carries. Each request goes through call, which waits on the main looper until a listener
 * fills an Outcome. The ok helper turns a refused request into a failed assertion that names the
 * error. The booking test depends on its order: proposals, then accept, then heartbeat and cancel,
 * since each step reads the ride that the previous step created in the backend.
 */
package via.rider.frontend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.CouldNotGetRiderCurrentRideRouteError
import via.rider.frontend.error.OriginInvalid
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.request.AcceptProposalRequest
import via.rider.frontend.request.CancelRideRequest
import via.rider.frontend.request.GetRouteRequest
import via.rider.frontend.request.ProposalRequest
import via.rider.frontend.request.google.GoogleGeocodeRequest2
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.CancelRideResponse
import via.rider.frontend.response.GetRouteResponse
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.managers.HeartBeatManager
import via.stub.backend.RiderBackendStandIn

/**
 * The app's ride requests against the backend stand-in: proposals priced by distance, booking one
 * and cancelling it (only once), the heartbeat telling the booked ride; the route of a ride; and geocoding an address through GoogleApi from the stand-in's places.
 */
@RunWith(RobolectricTestRunner::class)
class RideRequestsTest {

    private lateinit var backend: RiderBackendStandIn
    private lateinit var rider: WhoAmI
    private val client = ClientInfo("rider", "1.0.0", "android", "15", "robolectric", "en")
    private val azrieli = LatLng(32.0744, 34.7920)

    @Before
    fun start() {
        backend = RiderBackendStandIn()
        // The network module is pointed at the backend only after the backend has started and
        // returned its base URL.
        startNetwork(backend.start(0))
        // The registered rider's id, token and account type become the identity that every request
        // in the test sends.
        rider = backend.registerRider("pw").let { WhoAmI(it.id, it.authToken, it.accountType) }
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun proposals(to: LatLng, from: LatLng = azrieli) = call<ProposalResponse> { o ->
        ProposalRequest(rider, 1L, client, from, to, 1, { o.response = it }, { o.error = it }).send()
    }

    private fun cancel(rideId: Long?) = call<CancelRideResponse> { o ->
        CancelRideRequest(rider, 1L, rideId, client, RideSupplier.VIA, { o.response = it }, { o.error = it }).send()
    }

    /**
     * Fails with the error's class and message when the backend refused, otherwise returns the
     * response; a call with neither field set never reaches this because awaitOutcome has already
     * failed.
     */
    private fun <T> Outcome<T>.ok(): T {
        assertNull("refused: ${error?.javaClass?.simpleName} ${error?.message}", error)
        return response!!
    }

    /**
     * Goes through the HeartBeatManager singleton rather than a request class, so the manager's
     * rideStatus is updated too; DeviceProcessTestEnvironment clears that singleton between tests.
     */
    private fun heartBeat() = call<HeartBeatResponse> { o ->
        HeartBeatManager.getInstance().sendHeartBeat(
            RuntimeEnvironment.getApplication(), rider, true, 1L, null, null, false, null,
            { o.response = it }, { o.error = it })
    }.ok()

    @Test
    fun proposals_arePricedByDistance_thenBookedRideIsCancelledOnce() {
        val near = proposals(LatLng(32.0684, 34.7691)).ok()
        val far = proposals(LatLng(32.1600, 34.8100)).ok()
        // first takes the first proposal entry for the given supplier and throws if there is none.
        val nearShared = near.proposals.first { it.rideSupplier == RideSupplier.VIA }.proposal
        val farShared = far.proposals.first { it.rideSupplier == RideSupplier.VIA }.proposal
        // From the same origin, the farther destination must cost more than the nearer one.
        assertTrue(farShared.rideInfo.rideCost!! > nearShared.rideInfo.rideCost!!)
        // For the same trip, the private supplier's price must exceed the shared one.
        assertTrue(near.proposals.first { it.rideSupplier == RideSupplier.VIA_PRIVATE }.proposal.rideInfo.rideCost!!
                > nearShared.rideInfo.rideCost!!)

        val booked = call<AcceptProposalResponse> { o ->
            AcceptProposalRequest(rider, client, 1L, nearShared.proposalId, { o.response = it }, { o.error = it }).send()
        }.ok()
        assertEquals(RideSupplier.VIA, booked.rideSupplier)
        // The backend's own record is read directly to confirm that the ride exists and is not
        // cancelled before the heartbeat runs.
        assertEquals(false, backend.rideCancelled(booked.rideId!!))
        assertEquals(booked.rideId, heartBeat().currentRideDetails!!.rideId)
        // The heartbeat both returns the current ride and leaves the manager holding its status.
        assertEquals(RideStatus.ACCEPTED, HeartBeatManager.getInstance().rideStatus)

        assertEquals(booked.rideId, cancel(booked.rideId).ok().rideId)
        assertEquals(true, backend.rideCancelled(booked.rideId!!))
        // Cancelling an already cancelled ride is refused, so the cancel succeeds only once.
        assertTrue(cancel(booked.rideId).error is RideRequestRefused)
        // After the cancel, the heartbeat reports no current ride at all.
        assertNull(heartBeat().currentRideDetails)
    }

    @Test
    fun proposalFromOutsideTheServiceArea_isRefused() {
        // The destination is the usual valid point, so the refusal comes from the origin alone.
        assertTrue(proposals(azrieli, from = LatLng(40.0, 20.0)).error is OriginInvalid)
    }

    @Test
    fun routeOfTheRide_hasItsStops_andAnUnknownRouteIsRefused() {
        val routeId = backend.addRoute(
            RiderBackendStandIn.Stop("Azrieli", 32.0744, 34.7920), RiderBackendStandIn.Stop("Dizengoff", 32.0780, 34.7740),
            RiderBackendStandIn.Stop("Carmel Market", 32.0684, 34.7691)
        )
        fun route(id: String) = call<GetRouteResponse> { o ->
            GetRouteRequest(rider, 1L, id, client, { o.response = it }, { o.error = it }).send()
        }
        val route = route(routeId).ok()
        // All three stops become route points, yet stopPoints carries only the first two titles,
        // and the second route point refers to the second stop point by id.
        assertEquals(3, route.routePoints!!.size)
        assertEquals(listOf("Azrieli", "Dizengoff"), route.stopPoints!!.map { it.title })
        assertEquals(route.stopPoints!![1].id, route.routePoints!![1].stopPointId)
        // An id the backend never issued is refused with the route-specific error instead of
        // returning an empty route.
        assertTrue(route("route-unknown").error is CouldNotGetRiderCurrentRideRouteError)
    }

    @Test
    fun geocoding_answersFromTheStandInsPlaces() {
        val found = call<GoogleGeocodeWebResponse> { o ->
            GoogleGeocodeRequest2("Carmel Market", "key").createRequest({ o.response = it }, { o.error = it }).send()
        }.ok()
        assertEquals("OK", found.status)
        val location = found.geocodedAddressList!!.first().geometry!!.location!!
        // Carmel Market must resolve to 32.0684, 34.7691, the same coordinates the route test
        // gives that stop, within 1e-6 degrees.
        assertEquals(32.0684, location.lat, 1e-6)
        assertEquals(34.7691, location.lng, 1e-6)
    }
}
