/*
 * Loads the rider's available payment methods and, if asked, keeps only those the caller allows
 * for editing. It then requests token data for each method through the controller and returns the
 * combined list to one completion callback on the main thread. The source list is split into
 * single items, filtered, and gathered back into a list. onMethodsLoaded then starts one token
 * request per non-null method, and all requests share one ArrayList. When that list's size reaches
 * the method count, deliverResults puts the entries back in list order and calls the callback.
 */
package via.rider.features.payment_methods.usecase

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import via.rider.activities.PaymentMethodActivity
import via.rider.controllers.PaymentMethodController
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentMethodAndTokenContainer
import via.rider.model.payments.PaymentProviderFactory

class PaymentMethodsLoader {

    private val logger = ViaLogger.getLogger(PaymentMethodsLoader::class.java)

    /**
     * onCompleteCallback gets an empty list plus the error if the method list cannot be loaded.
     * Otherwise it gets the per-method containers once every token request has completed.
     */
    fun loadPaymentMethods(
        activity: PaymentMethodActivity,
        paymentMethodController: PaymentMethodController,
        referenceId: String? = null,
        isRefresh: Boolean,
        policy: RetryPolicy? = null,
        filterForEdit: Boolean,
        showInEditCallback: (paymentMethodType: PaymentMethodType?) -> Boolean,
        onCompleteCallback: (list: List<PaymentMethodAndTokenContainer>?, error: Throwable?) -> Unit
    ) {

        val disposable = activity.getAvailablePaymentMethods(
            referenceId, isRefresh, filterForEdit, policy
        )
            .toObservable()
            .flatMap {
                // Flattening the list into single items lets the filter judge each method on its
                // own. toList then gathers the survivors again, and an empty source yields an
                // empty list.
                emitPaymentMethods(it)
            }
            .filter {
                shouldShowInEdit(filterForEdit, showInEditCallback, it)
            }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list, error ->
                onMethodsLoaded(onCompleteCallback, activity, paymentMethodController, policy, referenceId, isRefresh, list, error)
            }

        // Only this list subscription is handed to the activity. The token requests started later
        // in fetchToken are subscribed separately.
        activity.addDisposable(disposable)
    }

    private fun emitPaymentMethods(list: List<PaymentMethodInfo>): Observable<PaymentMethodInfo> {
        logger.verbose("Received payment methods: ${list.size}")
        return Observable.fromIterable(list)
    }

    /**
     * When filterForEdit is false every method passes. Otherwise the caller's callback decides
     * from the method's type, and a false answer drops the method.
     */
    private fun shouldShowInEdit(
        filterForEdit: Boolean,
        showInEditCallback: (paymentMethodType: PaymentMethodType?) -> Boolean,
        paymentMethodInfo: PaymentMethodInfo,
    ): Boolean {
        if (filterForEdit) {
            val paymentMethodType: PaymentMethodType = paymentMethodInfo.paymentMethodType
            if (!showInEditCallback(paymentMethodType)) {
                return false
            }
        }
        return true
    }

    /**
     * A load error stops the flow here: it is logged and reported, and the callback gets an empty
     * list with the error, so no token is fetched. A null or empty list also ends with an empty
     * list, but without an error.
     */
    private fun onMethodsLoaded(
        onCompleteCallback: (list: List<PaymentMethodAndTokenContainer>?, error: Throwable?) -> Unit,
        activity: PaymentMethodActivity,
        paymentMethodController: PaymentMethodController,
        policy: RetryPolicy?,
        referenceId: String?,
        isRefresh: Boolean,
        paymentMethods: List<PaymentMethodInfo?>?,
        error: Throwable?
    ) {

        error?.let {
            logger.error("Could not load available payment methods")
            ExceptionHandlerWrapper.getInstance().logException(it)
            onCompleteCallback(emptyList(), it)
            return
        }

        // Every token request started below appends to this shared list. Entries arrive in
        // completion order, not in the order of the methods.
        val tokenContainers = ArrayList<PaymentMethodAndTokenContainer>()
        if (paymentMethods.isNullOrEmpty()) {
            onCompleteCallback(emptyList(), null)
            return
        }
        paymentMethods.forEach {
            if (it == null) {
                return@forEach
            }
            fetchToken(
                activity,
                paymentMethodController,
                policy,
                referenceId,
                isRefresh,
                it,
                tokenContainers,
                paymentMethods,
                onCompleteCallback
            )
        }
    }

    /**
     * The provider comes from the method's provider type. The result is observed on the main
     * thread, where each completion appends to the shared list.
     */
    private fun fetchToken(
        activity: PaymentMethodActivity,
        paymentMethodController: PaymentMethodController,
        policy: RetryPolicy?,
        referenceId: String?,
        isRefresh: Boolean,
        info: PaymentMethodInfo,
        tokenContainers: ArrayList<PaymentMethodAndTokenContainer>,
        paymentMethods: List<PaymentMethodInfo?>,
        onCompleteCallback: (list: List<PaymentMethodAndTokenContainer>?, error: Throwable?) -> Unit
    ) {
        logger.verbose("Fetching ${info.name}: ${info.paymentMethodType}")
        val provider = PaymentProviderFactory.getProvider(info.paymentProviderType)

        paymentMethodController.addPaymentMethod(
            activity, policy, referenceId, isRefresh, provider, info.serverPaymentProviderType, info.paymentMethodType
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result: PaymentClientDataResult?, error: Throwable? ->
                onTokenFetched(tokenContainers, info, paymentMethods, onCompleteCallback, result, error)
            }
    }

    /**
     * A failed request still adds a container, with a null result, so the count keeps growing and
     * the list can complete. Results are delivered once the count equals paymentMethods.size: with
     * 3 methods, the third completion triggers delivery. The error passed on is only the one from
     * that last completion.
     */
    private fun onTokenFetched(
        tokenContainers: ArrayList<PaymentMethodAndTokenContainer>,
        info: PaymentMethodInfo,
        paymentMethods: List<PaymentMethodInfo?>,
        onCompleteCallback: (list: List<PaymentMethodAndTokenContainer>?, error: Throwable?) -> Unit,
        result: PaymentClientDataResult?,
        error: Throwable?
    ) {
        if (error != null) {
            logger.error("Could not fetch payment method token", error)
            tokenContainers.add(PaymentMethodAndTokenContainer(info, null))
        } else {
            logger.verbose("Fetched Item ${info.name}: ${info.paymentMethodType}")
            tokenContainers.add(PaymentMethodAndTokenContainer(info, result))
        }

        if (tokenContainers.size == paymentMethods.size) {
            deliverResults(tokenContainers, paymentMethods, onCompleteCallback, error)
        }
    }

    /**
     * Earlier per-method failures reach the caller only as containers with a null result; the
     * error argument reflects just the completion that filled the list.
     */
    private fun deliverResults(
        tokenContainers: List<PaymentMethodAndTokenContainer?>,
        paymentMethods: List<PaymentMethodInfo?>,
        onCompleteCallback: (list: List<PaymentMethodAndTokenContainer>?, error: Throwable?) -> Unit,
        error: Throwable?
    ) {
        // Orders the fetched containers like the payment methods list
        val containers = ArrayList<PaymentMethodAndTokenContainer>()
        // Each method is matched by equality of its info to the first container holding it. For
        // example, completions in the order B, A, C for methods A, B, C come out as A, B, C.
        paymentMethods.forEach { methodInfo ->
            val container = tokenContainers.first { it?.paymentMethodInfo == methodInfo }
            if (container != null) {
                containers.add(container)
            }
        }
        logger.debug("onComplete $containers")
        onCompleteCallback(containers, error)
    }
}
