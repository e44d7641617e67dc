package unnamed;

/**
 * Created once by the GameScreen constructor. Nothing in the game says what it prepared, and every
 * table the game needs is filled elsewhere, so it holds nothing.
 */
public final class Initializer
{
}
