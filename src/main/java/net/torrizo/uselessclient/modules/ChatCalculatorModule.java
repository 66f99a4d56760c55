/*
 * Shows a live calculator result above the chat input. A screen-init listener attaches a render
 * hook to each class_408 screen; the hook reads the input, parses everything after a leading =
 * with ExpressionParser, and draws the formatted value or ? in a small box. ExpressionParser is a
 * recursive descent parser whose levels run sum, product, power, unary; each level calls the next
 * tighter one, and all share one position cursor over the input.
 */
package net.torrizo.uselessclient.modules;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1802;
import net.minecraft.class_408;
import net.torrizo.uselessclient.mixin.ChatScreenAccessor;

/**
 * Chat-Taschenrechner: Beginnt die Chat-Eingabe mit {@code =}, wird das Ergebnis direkt
 * über dem Eingabefeld angezeigt, z. B. ergibt {@code =64*9+12} die Anzeige
 * {@code = 588  (9 stacks + 12)}.
 *
 * Unterstützt +, -, *, x, /, % (Modulo), ^ (Potenz), sqrt(...) und Klammern.
 * Bei ungültigen Ausdrücken wird {@code ?} angezeigt.
 */
public class ChatCalculatorModule extends Module {
	/**
	 * Static, so the global screen listener is registered once even if the module is constructed
	 * more than once.
	 */
	private static boolean registered;

	public ChatCalculatorModule() {
		super("chat_calculator", "Chat Calculator", "Type =64*9+12 in chat to see the result instantly (stacks: 27*64, sqrt, ^, %)", () -> class_1802.field_8407, Category.UTILITY);
		this.hidden = true;

		if (!registered) {
			registered = true;
			ScreenEvents.AFTER_INIT.register((minecraft, screen, width, height) -> {
				if (!(screen instanceof class_408 chatScreen)) return;
				// Attached to this screen instance only; the module is looked up again on every
				// frame, so toggling it takes effect immediately.
				ScreenEvents.afterRender(screen).register((renderedScreen, context, mouseX, mouseY, tickDelta) -> {
					ChatCalculatorModule module = ModuleManager.getModule(ChatCalculatorModule.class);
					if (module == null || !module.isActive()) return;
					String input = ((ChatScreenAccessor) chatScreen).useless$input().method_1882().trim();
					// Nur Eingaben der Form =Ausdruck auswerten
					if (!input.startsWith("=") || input.length() < 2) return;
					String result;
					try {
						// Any parse error, including NumberFormatException, is a RuntimeException
						// and shows ? instead of breaking rendering.
						result = "= " + formatResult(new ExpressionParser(input.substring(1)).parse());
					} catch (RuntimeException e) {
						result = "?";
					}
					int y = renderedScreen.field_22790 - 26;
					context.method_25294(2, y - 2, client.field_1772.method_1727(result) + 8, y + 10, 0xC0101820);
					context.method_51433(client.field_1772, result, 5, y, 0xFF7FD8FF, false);
				});
			});
		}
	}

	/** Formatiert das Ergebnis; ganze Zahlen ab 64 zusätzlich in Stacks. */
	static String formatResult(double result) {
		if (Double.isNaN(result) || Double.isInfinite(result)) return "?";
		// Whole values below 1e15 fit a long exactly. For example, 588 prints as 588  (9 stacks +
		// 12), since 588 / 64 = 9 remainder 12. Values below 64, including negatives, get no
		// stacks part.
		if (result == Math.rint(result) && Math.abs(result) < 1e15) {
			String base = String.format(Locale.ROOT, "%,d", (long) result);
			long stacks = (long) result / 64;
			long remainder = (long) result % 64;
			return result >= 64 ? base + "  (" + stacks + " stacks" + (remainder != 0 ? " + " + remainder : "") + ")" : base;
		} else {
			// Fractions keep ten significant digits without trailing zeros, so 1/3 shows
			// 0.3333333333.
			return new BigDecimal(result).round(new MathContext(10)).stripTrailingZeros().toPlainString();
		}

	}

	/** Rekursiver Abstiegsparser über die Rechenzeichen. */
	static final class ExpressionParser {
		private final String input;
		private int position;

		ExpressionParser(String input) {
			// Komma als Dezimaltrenner zulassen, Leerzeichen entfernen
			this.input = input.replace(',', '.').replace(" ", "").toLowerCase(Locale.ROOT);
		}

		double parse() {
			double result = parseSum();
			// Leftover characters, such as an unmatched ) or a letter, reject the whole input.
			if (position != input.length()) throw new IllegalArgumentException();
			return result;
		}

		private double parseSum() {
			double result = parseProduct();
			while (position < input.length() && (input.charAt(position) == '+' || input.charAt(position) == '-')) {
				char operator = input.charAt(position++);
				double right = parseProduct();
				result = operator == '+' ? result + right : result - right;
			}
			return result;
		}

		private double parseProduct() {
			double result = parsePower();
			// x counts as multiplication; these operators are left-associative, so 8/4/2 is
			// evaluated as (8/4)/2 = 1.
			while (position < input.length() && "*x/%".indexOf(input.charAt(position)) >= 0) {
				char operator = input.charAt(position++);
				double right = parsePower();
				// % ist Modulo, passt also mit in diese Ebene
				result = operator == '/' ? result / right : operator == '%' ? result % right : result * right;
			}
			return result;
		}

		private double parsePower() {
			double base = parseUnary();
			if (position < input.length() && input.charAt(position) == '^') {
				position++;
				// rechtsassoziativ: 2^3^2 = 2^9
				return Math.pow(base, parsePower());
			}
			return base;
		}

		private double parseUnary() {
			if (position < input.length() && input.charAt(position) == '-') {
				position++;
				return -parseUnary();
			}
			if (input.startsWith("sqrt(", position)) {
				// Only sqrt is consumed, leaving the cursor on ( so that the parenthesis branch of
				// the recursive call parses the argument and requires the closing ).
				position += 4;
				return Math.sqrt(parseUnary());
			}
			if (position < input.length() && input.charAt(position) == '(') {
				position++;
				double result = parseSum();
				if (position < input.length() && input.charAt(position) == ')') {
					position++;
					return result;
				}
				throw new IllegalArgumentException();
			}
			int start = position;
			while (position < input.length() && (Character.isDigit(input.charAt(position)) || input.charAt(position) == '.')) {
				position++;
			}
			if (start == position) throw new IllegalArgumentException();
			// The scanned run may hold several dots, as in 1.2.3, in which case parseDouble throws
			// and the result shows ?.
			return Double.parseDouble(input.substring(start, position));
		}
	}
}
