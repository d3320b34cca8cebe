package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Books the ride of a proposal. */
class AcceptProposalRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("proposal_id") @param:JsonProperty("proposal_id") val proposalId: Long?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
