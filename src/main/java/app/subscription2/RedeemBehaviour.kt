package app.subscription2

/**
 * How redeem treats a code: Silent and Prompt first check it with a dry run (Prompt then redeems it
 * for real when it fits this app); RedeemAction.Initial redeems it at once.
 */
sealed class RedeemBehaviour {
    object Silent : RedeemBehaviour()

    object Prompt : RedeemBehaviour()
}

sealed class RedeemAction : RedeemBehaviour() {
    object Initial : RedeemAction()
}
