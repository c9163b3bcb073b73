package unnamed;

/**
 * Thrown by DefaultRequestFactory.build when its paid and free flags disagree.
 */
public final class InvalidRequestException extends Exception {
   public InvalidRequestException(String message) {
      super(message);
   }
}
