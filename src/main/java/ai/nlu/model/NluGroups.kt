package ai.nlu.model

/** Time entities that the schedule model reports together; unreadable ones are left out. */
class EntityGroup(entities: List<TemporalEntity?>) {
    val entities: List<TemporalEntity> = entities.filterNotNull()
}

/** The entities of one schedule (start, end, location, attendees...); unreadable ones are left out. */
class ScheduleDataGroup(entities: List<SourcedEntity?>) {
    val entities: List<SourcedEntity> = entities.filterNotNull()
}
