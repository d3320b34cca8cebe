package via.rider.statemachine.states.interfaces

/** An idle state showing a public-transport timetable. */
interface IdlePublicTransportationTimetableInterface
