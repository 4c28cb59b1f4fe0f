package ai.nlu.model;

import java.util.List;

/**
 * The schedule model's answer for one text: grouped time entities, schedules and the query.
 */
public class NluResult {
    private List<EntityGroup> entityGroups;
    private List<ScheduleDataGroup> scheduleGroups;
    private String query = "";

    public List<EntityGroup> getEntityGroups() {
        return entityGroups;
    }

    public void setEntityGroups(List<EntityGroup> entityGroups) {
        this.entityGroups = entityGroups;
    }

    public List<ScheduleDataGroup> getScheduleGroups() {
        return scheduleGroups;
    }

    public void setSchedule(List<ScheduleDataGroup> schedule) {
        this.scheduleGroups = schedule;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
