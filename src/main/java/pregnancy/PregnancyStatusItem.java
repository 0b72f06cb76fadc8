package pregnancy;

/** One day of the pregnancy status list (pregnant_status_list of the user-info reply). */
public final class PregnancyStatusItem {
}
