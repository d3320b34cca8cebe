/*
 * Carries line info, which may be null, with the color for drawing it.
 */
package via.rider.statemachine.viewaction

import via.rider.frontend.response.GetLineInfoResponse

class LineInfoViewAction(val lineInfo: GetLineInfoResponse?, val lineColor: Int)
