/*
 * Drives the ring scenario agent through Akka's typed test kit, with one probe acting as the host
 * and another as a peer that sends it messages. Each test instance spawns a fresh agent, waits for
 * its ReadyMessage and starts it. It also keeps the belief base that the agent got from the
 * factory. The agent handles messages in order, so tests call handled() before they inspect
 * beliefs: its NoPlan reply shows that every earlier message was taken.
 */
package ring

import akka.actor.testkit.typed.scaladsl.{ActorTestKit, TestProbe}
import akka.actor.typed.ActorRef
import bb.{BeliefBase, StylaBeliefBaseFactory}
import bb.expstyla.exp.StructTerm
import infrastructure._
import org.junit.Assert._
import org.junit.{AfterClass, Test}

object scenarioTest {
  val testKit: ActorTestKit = ActorTestKit()

  @AfterClass def shutdown(): Unit = testKit.shutdownTestKit()
}

class scenarioTest {
  import scenarioTest.testKit

  val MAS: TestProbe[IMessage] = testKit.createTestProbe[IMessage]()
  val sender: TestProbe[IMessage] = testKit.createTestProbe[IMessage]()
  /**
   * Null until the overridden factory below is called while agent is being built.
   */
  var beliefBase: BeliefBase = _

  // Spawned as a host does, with a factory whose belief base the test reads, then started.
  val agent: ActorRef[IMessage] = {
    val factory = new StylaBeliefBaseFactory {
      override def apply(): BeliefBase = { beliefBase = super.apply(); beliefBase }
    }
    val ref = testKit.spawn(new scenario(beliefBaseFactory = factory).agentBuilder("scenario", new IYellowPages {}, MAS.ref, DummyMessageSource("host")))
    // The agent must announce itself before StartMessage is sent, as Main's guardian does.
    MAS.expectMessage(ReadyMessage(ref))
    ref ! StartMessage(MAS.ref)
    ref
  }

  /**
   * The expected reply carries the agent's own ref as its source.
   */
  val noPlan = IntentionErrorMessage(NoPlanMessage(), AkkaMessageSource(agent))
  val hello = StructTerm("hello", Seq())
  val world = StructTerm("world", Seq(hello))

  // The agent handles its messages in order: when this goal is answered, all sent before it are handled.
  def handled(): Unit = {
    agent ! GoalMessage(hello, AkkaMessageSource(MAS.ref))
    MAS.expectMessage(noPlan)
  }

  @Test def start(): Unit = handled()

  @Test def goalWithoutPlanIsAnsweredToItsSender(): Unit = {
    agent ! GoalMessage(world, AkkaMessageSource(sender.ref))
    sender.expectMessage(noPlan)
    MAS.expectNoMessage()
  }

  @Test def askWithoutPlanIsAnsweredToItsSender(): Unit = {
    agent ! AskMessage(world, AkkaMessageSource(sender.ref))
    sender.expectMessage(noPlan)
  }

  @Test def toldTwiceIsHeldOnce(): Unit = {
    agent ! BeliefMessage(world, AkkaMessageSource(sender.ref))
    agent ! BeliefMessage(world, AkkaMessageSource(sender.ref))
    handled()
    // The first retract succeeding proves world was held, and the second failing proves no copy is
    // left.
    assertTrue(beliefBase.retractOne(world))
    assertFalse(beliefBase.retractOne(world))
  }

  @Test def untellRemovesOnlyAHeldBelief(): Unit = {
    agent ! BeliefMessage(hello, AkkaMessageSource(sender.ref))
    agent ! BeliefMessage(world, AkkaMessageSource(sender.ref))
    agent ! UnBeliefMessage(hello, AkkaMessageSource(sender.ref))
    agent ! UnBeliefMessage(hello, AkkaMessageSource(sender.ref))
    handled()
    // assertOne returning true means hello was absent, so the first untell removed it and the
    // repeated one changed nothing.
    assertTrue("hello was removed", beliefBase.assertOne(hello))
    assertFalse("world is still held", beliefBase.assertOne(world))
  }

  @Test def subGoalIsDoneByTheIntentionPool(): Unit = {
    agent ! SubGoalMessage(hello, AkkaMessageSource(sender.ref))
    sender.expectMessage(IntentionDoneMessage(AkkaMessageSource(agent)))
    // A DummyMessageSource names no actor, so the done notice has nowhere to go and neither probe
    // may receive anything.
    agent ! SubGoalMessage(hello, DummyMessageSource("host"))
    sender.expectNoMessage()
    MAS.expectNoMessage()
  }

  @Test def intentionNoticesAreTaken(): Unit = {
    agent ! IntentionDoneMessage(AkkaMessageSource(sender.ref))
    agent ! IntentionErrorMessage(NoPlanMessage(), AkkaMessageSource(sender.ref))
    // The agent still answers after taking both notices.
    handled()
  }
}
