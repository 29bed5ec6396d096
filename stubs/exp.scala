// Stand-in for the agent runtime's `bb.expstyla.exp` package (its terms), which is not to be had.
package bb.expstyla.exp

// A functor with its arguments, equal by value.
case class StructTerm(functor: String, terms: Seq[StructTerm])

class VarMap
