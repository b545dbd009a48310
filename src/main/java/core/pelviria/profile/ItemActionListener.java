package core.pelviria.profile;

/** Receives the edit taps of the education and experience rows (the row's position). */
public interface ItemActionListener {
    void editEducation(int position);

    void editExperience(int position);
}
