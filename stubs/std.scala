// Stand-in for the agent runtime's `std` package, which is not to be had: the communication layer
// is only handed to ring.scenario, which calls none of its members.
package std

trait AgentCommunicationLayer

class DefaultCommunications extends AgentCommunicationLayer
