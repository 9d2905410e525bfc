/*
 * Holds nothing; its only constructor ignores the MarkupParser it receives.
 */
package unnamed;

final class Stub2 {
    Stub2(MarkupParser markupParser) {
        super();
    }
}
