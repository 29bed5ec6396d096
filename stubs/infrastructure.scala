// Stand-in for the agent runtime's `infrastructure` package, which is not to be had: only what
// ring.scenario uses, with Akka Typed doing the real messaging.
package infrastructure

import akka.actor.typed.{ActorRef, Behavior}
import akka.actor.typed.scaladsl.ActorContext
import bb.BeliefBase
import bb.expstyla.exp.StructTerm
import org.slf4j.Logger

trait IMessage

trait IMessageSource
case class AkkaMessageSource(src: ActorRef[IMessage]) extends IMessageSource
case class DummyMessageSource(name: String) extends IMessageSource

sealed trait ISubGoalMessage {
  def goal: Any
  def source: IMessageSource
}
case class SubGoalMessage(goal: Any, source: IMessageSource) extends ISubGoalMessage with IMessage
case class InitEndMessage(ref: ActorRef[IMessage]) extends ISubGoalMessage {
  def goal: Any = None
  def source: IMessageSource = AkkaMessageSource(ref)
}

case class ReadyMessage(ref: ActorRef[IMessage]) extends IMessage
case class StartMessage(ref: ActorRef[IMessage]) extends IMessage
case class GoalMessage(content: Any, source: IMessageSource) extends IMessage
case class AskMessage(content: Any, source: IMessageSource) extends IMessage
case class BeliefMessage(content: Any, source: IMessageSource) extends IMessage
case class UnBeliefMessage(content: Any, source: IMessageSource) extends IMessage
case class IntentionDoneMessage(source: IMessageSource) extends IMessage
case class IntentionErrorMessage(cause: IMessage, source: IMessageSource) extends IMessage
case class NoPlanMessage() extends IMessage

trait IYellowPages

trait IAgent {
  def agent_type: String

  def apply(name: String, yellowPages: IYellowPages, MAS: ActorRef[IMessage], parent: IMessageSource): Behavior[IMessage]
}

trait IntentionalAgentFactory {
  def agentBuilder: IAgent
}

trait IAgentGoalParser {
  def create_goal_message(t: StructTerm, ref: IMessageSource)
                         (implicit executionContext: ExecutionContext): Option[SubGoalMessage]

  def create_belief_message(t: StructTerm, ref: IMessageSource)
                           (implicit executionContext: ExecutionContext): Option[SubGoalMessage]

  def create_test_message(t: StructTerm, ref: IMessageSource)
                         (implicit executionContext: ExecutionContext): Option[SubGoalMessage]

  def create_unbelief_message(t: StructTerm, ref: IMessageSource)
                             (implicit executionContext: ExecutionContext): Option[SubGoalMessage]
}

case class ExecutionContext(name: String,
                            agent_type: String,
                            agent: ActorContext[IMessage],
                            yellowPages: IYellowPages,
                            beliefBase: BeliefBase,
                            logger: Logger,
                            goalParser: IAgentGoalParser,
                            parent: IMessageSource,
                            _intentionContext: ActorContext[ISubGoalMessage] = null,
                            _src: IMessageSource = null)
