package unnamed;

/**
 * Result a finishing UiFragment hands to its target fragment. It carries no data: its presence
 * alone tells the target that a child screen closed, and the target reacts in onFragmentResult.
 */
public class FragmentResult {
}
