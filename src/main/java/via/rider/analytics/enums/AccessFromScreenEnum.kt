/*
 * Each constant carries a fixed snake_case string that the logs send through value, so the Kotlin
 * name can change without changing the reported data.
 */
package via.rider.analytics.enums

/**
 * The screen an action was started from, sent as the "access_from_screen" analytics value.
 */
enum class AccessFromScreenEnum(val value: String) {
    /**
     * For example, ScanTicket is sent as "scan_ticket" and SideMenu as "side_menu".
     */
    Account("account"),
    Billing("billing"),
    Booking("booking"),
    FreeRides("free_rides"),
    InRide("in_ride"),
    NotAvailable("not_available"),
    Proposal("proposal"),
    RideCredit("ride_credit"),
    ScanTicket("scan_ticket"),
    SetDropoff("set_dropoff"),
    SetPickup("set_pickup"),
    Share("share"),
    SideMenu("side_menu"),
    SignUp("sign_up"),
    SignUpInfo("sign_up_info"),
    SmsVerification("sms_verification"),
    SupportCenter("support_center"),
    WaitForRide("wait_for_ride")
}
