package app.features

/**
 * The actions whose failure an ActionError names. Each result code of the account privacy cloud
 * that is no HTTP or communication failure maps to one of them.
 */
sealed class Command : Feature() {
    object StartCommand : Command()
    object StopCommand : Command()
    object ResumeCommand : Command()
    object PauseCommand : Command()
    object CancelCommand : Command()
    object ResetCommand : Command()
    object SkipCommand : Command()
    object MuteCommand : Command()
    object UnmuteCommand : Command()

    class ValueCommand(val value: Int) : Command() {
        override fun toString(): String = "ValueCommand($value)"
    }

    override fun toString(): String = javaClass.simpleName
}
