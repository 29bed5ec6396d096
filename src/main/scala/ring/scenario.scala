/*
 * Builds the "scenario" agent. agentBuilder makes an Agent, and its apply does four things: it
 * creates a belief base and an execution context, spawns an "initiator" Intention, tells MAS it is
 * ready and, on StartMessage, runs the initial goals before switching to normal_behavior. In
 * normal_behavior, SubGoalMessages go to a router pool of Intention actors, while goal, ask,
 * belief and unbelief messages pass through GoalParser first. Here GoalParser returns no subgoal
 * for any term and the initial lists are empty, so a goal or ask gets a NoPlanMessage error back
 * and a belief or unbelief only changes the belief base.
 */
package ring

import akka.actor.typed.{ActorRef, Behavior}
import akka.actor.typed.scaladsl._
import infrastructure._
import akka.util.Timeout
import akka.actor.typed.SupervisorStrategy

import scala.concurrent.duration._
import akka.actor.typed.scaladsl.AskPattern._
import bb.{IBeliefBaseFactory, StylaBeliefBaseFactory}
import bb.expstyla.exp.{StructTerm, VarMap}
import std.{AgentCommunicationLayer, DefaultCommunications}

import scala.concurrent.{Await, Future}

/**
 * beliefBaseFactory is called once in each agent's apply, so agents built by this factory do not
 * share a belief base.
 */
class scenario(coms: AgentCommunicationLayer = new DefaultCommunications, beliefBaseFactory: IBeliefBaseFactory = new StylaBeliefBaseFactory()) extends IntentionalAgentFactory {
  object Intention {
    def apply(p_executionContext: ExecutionContext): Behavior[ISubGoalMessage] = {
      Behaviors.setup { context =>
        Behaviors.receive{ (context, message) =>
          // The context is copied for each message so that the intention actor and the message's
          // source are bound for that message only, while the agent-level fields come from
          // p_executionContext.
          implicit val executionContext: ExecutionContext = p_executionContext.copy(_intentionContext = context, _src = message.source)
          message match {
            // Every subgoal is logged as unhandled, but an Akka sender still gets
            // IntentionDoneMessage, so an ask waiting on this actor is answered.
            case SubGoalMessage(_, r) =>
              context.log.error("This actor can not handle goal of type {}", message.goal)
              r match {
                case AkkaMessageSource(src) =>
                  src ! new IntentionDoneMessage(AkkaMessageSource(executionContext.agent.self))
                case DummyMessageSource(_) =>
                  context.log.error("Intention Done!")
              }

              Behaviors.same
            // The agent sends this once its initial goals are done, which stops the initiator.
            case InitEndMessage(_) =>
              Behaviors.stopped
          }
        }
      }
    }
  }

  object GoalParser extends IAgentGoalParser {
    /**
     * Each parser method returns empty for every term, so no message is ever turned into a
     * subgoal.
     */
    override def create_goal_message(t: StructTerm, ref: IMessageSource)
                           (implicit executionContext: ExecutionContext): Option[SubGoalMessage] = Option.empty

    override def create_belief_message(t: StructTerm, ref: IMessageSource)
                             (implicit executionContext: ExecutionContext): Option[SubGoalMessage] = Option.empty

    override def create_test_message(t: StructTerm, ref: IMessageSource)
                           (implicit executionContext: ExecutionContext): Option[SubGoalMessage] = Option.empty

    override def create_unbelief_message(t: StructTerm, ref: IMessageSource)
                               (implicit executionContext: ExecutionContext): Option[SubGoalMessage] = Option.empty
  }

  class Agent extends IAgent {
    var vars = new VarMap()

    override def agent_type = "scenario"

    def initGoals()(implicit executionContext: ExecutionContext): List[StructTerm] = List()

    def initBeliefs()(implicit executionContext: ExecutionContext): List[StructTerm] = List()

    def planApplicabilities()(implicit executionContext: ExecutionContext): List[StructTerm] = {
      List()
    }

    def apply(name: String, yellowPages: IYellowPages, MAS:ActorRef[IMessage], parent: IMessageSource): Behavior[IMessage] =
      Behaviors.setup { context =>
        val beliefBase = beliefBaseFactory()
        implicit val EC: ExecutionContext = ExecutionContext(name, agent_type, context, yellowPages, beliefBase, context.log, GoalParser, parent)

        // Initialize the Belief Base
        beliefBase.assert(initBeliefs(), EC)
        // Beliefs and plan applicabilities are asserted before the initiator is spawned and before
        // ReadyMessage goes out.
        beliefBase.assert(planApplicabilities(), EC)

        val initiator = context.spawn(Intention(EC), "initiator")

        MAS ! ReadyMessage(context.self)
        // This receive matches only StartMessage, and handling it ends by switching to
        // normal_behavior.
        Behaviors.receive {

          case (context, StartMessage(_)) =>
            // The same timeout bounds both the ask and the blocking Await below.
            implicit val timeout: Timeout = 99999.seconds
            val scheduler = context.system.scheduler

            // Goals run one at a time, because Await blocks the agent until each reply arrives. A
            // reply other than IntentionDoneMessage raises an error. With the empty initGoals list
            // the loop does nothing and the initiator is stopped at once.
            initGoals().foreach { struct: StructTerm =>
              val result: Future[IMessage] = initiator.ask[IMessage] { ref =>
                val subGoal = GoalParser.create_goal_message(struct, AkkaMessageSource(ref))
                if (subGoal.isDefined)
                  subGoal.get
                else
                  // A goal the parser cannot map raises an error instead of being sent to the
                  // initiator.
                  throw new RuntimeException("No plan for initial goal " + struct)
              }(timeout, scheduler)

              val res: IMessage = Await.result(result, timeout.duration)

              if (!res.isInstanceOf[IntentionDoneMessage])
                throw new RuntimeException("Issue with initial goal " + struct)
            }

            initiator ! InitEndMessage(context.self)

            normal_behavior(MAS)
        }
      }

    def normal_behavior(MAS: ActorRef[IMessage])(implicit executionContext: ExecutionContext): Behavior[IMessage] =
      Behaviors.setup { context =>
        // Each of the 8 routees runs Intention with this agent's context and is restarted on any
        // Exception.
        val pool = Routers.pool(poolSize = 8)(Behaviors.supervise(Intention(executionContext)).onFailure[Exception](SupervisorStrategy.restart))
        val router = context.spawn(pool, "intention-pool")

        Behaviors.receive { (context, message) =>
          message match {
            case IntentionDoneMessage(s) =>
              context.log.debug("%s: an intention was done by %s".format(executionContext.name, s))
            case IntentionErrorMessage(c, s) =>
              context.log.debug("%s: an intention was done by %s: %s".format(executionContext.name, s, c))

            /* ********** SubGoal ********** */
            case sg: SubGoalMessage =>
              // SubGoalMessages, including those the branches below send to self, end up in the
              // pool.
              router ! sg

            /* ********** Goal ********** */
            case GoalMessage(content, ref) =>
              content match {
                case term: StructTerm =>
                  val subGoal = GoalParser.create_goal_message(term, ref)
                  if (subGoal.isDefined)
                    // The subgoal is sent to self and then reaches the router through the
                    // SubGoalMessage case.
                    context.self ! subGoal.get
                  else
                    // With no plan, the sender, taken as an AkkaMessageSource, gets an
                    // IntentionErrorMessage naming this agent.
                    ref.asInstanceOf[AkkaMessageSource].src ! IntentionErrorMessage(NoPlanMessage(), AkkaMessageSource(executionContext.agent.self))
              }

            /* ********** Ask ********** */
            case AskMessage(content, ref) =>
              content match {
                case term: StructTerm =>
                  val subGoal = GoalParser.create_test_message(term, ref)
                  if (subGoal.isDefined)
                    context.self ! subGoal.get
                  else
                    ref.asInstanceOf[AkkaMessageSource].src ! IntentionErrorMessage(NoPlanMessage(), AkkaMessageSource(executionContext.agent.self))
              }

            /* ********** Belief ********** */
            case BeliefMessage(content, ref) =>
              content match {
                case term: StructTerm =>
                  // A belief event is parsed only when assertOne returns true; otherwise the
                  // message changes nothing further.
                  if (executionContext.beliefBase.assertOne(term)) {
                    val subGoal = GoalParser.create_belief_message(term, ref)
                    if (subGoal.isDefined)
                      context.self ! subGoal.get
                  }
              }

            /* ********** UnBelief ********** */
            case UnBeliefMessage(content, ref) =>
              content match {
                case term: StructTerm =>
                  // As for beliefs, an unbelief event is parsed only when retractOne returns true.
                  if (executionContext.beliefBase.retractOne(term)) {
                    val subGoal = GoalParser.create_unbelief_message(term, ref)
                    if (subGoal.isDefined)
                      context.self ! subGoal.get
                  }
              }
          }

          Behaviors.same
        }
      }
  }

  /**
   * Each call builds a new Agent with its own VarMap.
   */
  override def agentBuilder: Agent = new Agent
}
