// Stand-in for the agent runtime's `bb` package (the belief base), which is not to be had: a plain
// set of terms that really holds the agent's beliefs, no Prolog engine.
package bb

import bb.expstyla.exp.StructTerm
import infrastructure.ExecutionContext

import scala.collection.mutable

class BeliefBase {
  private val beliefs = mutable.Set[StructTerm]()

  def assert(terms: List[StructTerm], executionContext: ExecutionContext): Unit = terms.foreach(assertOne)

  // True when the belief was not held and now is.
  def assertOne(term: StructTerm): Boolean = beliefs.add(term)

  // True when a held belief was removed.
  def retractOne(term: StructTerm): Boolean = beliefs.remove(term)
}

trait IBeliefBaseFactory {
  def apply(): BeliefBase
}

class StylaBeliefBaseFactory extends IBeliefBaseFactory {
  override def apply(): BeliefBase = new BeliefBase
}
