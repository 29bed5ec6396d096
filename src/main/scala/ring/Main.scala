package ring

import akka.actor.typed.{ActorSystem, Behavior}
import akka.actor.typed.scaladsl._
import infrastructure._

// The start: a guardian that does the host's part, spawning the agent and answering its
// ReadyMessage with StartMessage. The system runs until stopped.
object Main {
  def MAS(): Behavior[IMessage] =
    Behaviors.setup { context =>
      context.spawn(new scenario().agentBuilder("scenario", new IYellowPages {}, context.self, AkkaMessageSource(context.self)), "scenario")

      Behaviors.receive { (context, message) =>
        message match {
          case ReadyMessage(agent) =>
            agent ! StartMessage(context.self)
            context.log.info("{} is ready: sent StartMessage", agent)
          case other =>
            context.log.info("MAS received {}", other)
        }

        Behaviors.same
      }
    }

  def main(args: Array[String]): Unit = ActorSystem(MAS(), "MAS")
}
