/*
 * Rebuilds a tree of text nodes with their placeholders filled in. resolve builds a replacement
 * node based on the node's type, copies its attributes, then recursively resolves each child into
 * it with the same context and self. Node types it does not handle come back unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class NodeResolver {
    private static final long key = Bootstrap3.create(0xe57080d6f9763505L ^ 0x73dd94d3b3f69dcbL, 0x538005d571db98deL ^ 0x493cbb08065e4092L, MethodHandles.lookup().lookupClass()).scale(0xeac0b1364fe066a3L ^ 0xeac075b90c67f137L);
    private static boolean assertionsOff;

    public static Node resolve(Context3 context, Node node, Entity2 self) throws CommandException {
        // When nonzero, the argument loop stops before any argument is resolved, and the child
        // loop returns after adding the first child.
        int state = Flags.current();
        Node resolved;
        if (node instanceof Token) {
            Token token = (Token)node;
            String kind2 = token.getKind2();
            if (TemplateParser.matchesTemplate(kind2)) {
                List<Entity2> matches = TemplateParser.findAll(context, kind2, Entity2.class);
                // The template has to match exactly one entity.
                if (matches.size() != 1) {
                    throw new DecodedLabel();
                }
                kind2 = matches.get(0).getName();
            }
            // The kind is replaced only when it is exactly "*" and self is non-null. For example,
            // kind "*" with a self whose getName returns "e1" gives kind "e1".
            if ((self == null || !kind2.equals("*"))) {
                resolved = new Token(kind2, token.getLabel2());
            }
            else {
                resolved = new Token(self.getName(), token.getLabel2());
            }

            ((Token)resolved).setText(token.getTag());
        }
        else if (!(node instanceof Element3)) {
            if (node instanceof TextMessage) {
                resolved = new TextMessage(((TextMessage)node).getText());
            }
            else if (!(node instanceof ChatMessage)) {
                // Returned as is, which skips the attribute copy and child resolution below.
                return node;
            }
            else {
                Object[] oldItems = ((ChatMessage)node).getArguments();

                // Resolved arguments are written back into this same array, and arguments that are
                // not nodes are kept as they are.
                for (int index = 0; index < oldItems.length; ++index) {
                    if (state != 0) {
                        break;
                    }
                    if (oldItems[index] instanceof Node) {
                        oldItems[index] = resolve(context, (Node)oldItems[index], self);
                    }
                }

                resolved = new ChatMessage(((ChatMessage)node).getLabel(), oldItems);
            }
        } else {
            resolved = TemplateParser.findValues(context, ((Element3)node).getLabel3());
            // An empty TextMessage replaces a failed lookup, so resolved is never null when
            // attributes and children are attached.
            if (resolved == null) {
                resolved = new TextMessage("");
            }
        }
        if (node.getAttributes() != null) {
            ((Node) resolved).setAttributes(node.getAttributes().copy());
        }

        for (Node child : (List<Node>) node.getChildren()) {
            Node added = ((Node)resolved).addChild(resolve(context, child, self));
            if (state != 0) {
                return added;
            }
        }

        return (Node)resolved;
    }
}
