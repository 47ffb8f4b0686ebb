/*
 * Parses a field alias list such as "a as b, c{d}" into a Gson object, and can flip alias pairs.
 * toObject is a recursive descent over the tokens. The cursor lives in a one-element list so that
 * nested calls advance the caller's position. expectedTokens is one shared list rewritten after
 * every token, and a token outside it throws IllegalArgumentException.
 */
package io.dcloud.editor.html.ext;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class ClientDBAliasParser {
	private static void unexpectedToken(ClientDBAliasToken token) {
		throw new IllegalArgumentException("field内存在语法错误：" + token.m_value);
	}

	/**
	 * Returns on a closing brace or when tokens run out. Tracing "a as b, c{d}": a adds a:"a",
	 * "as" switches state, b replaces it with a:"b", and c{d} makes a nested call whose {d:"d"}
	 * replaces c, giving {a:"b", c:{d:"d"}}.
	 */
	public static JsonObject toObject(ArrayList<Integer> offset, long tokensLength, ArrayList<ClientDBAliasToken> tokens,
			ArrayList<String> expectedTokens, String state, String lastKey) {
		JsonObject object = new JsonObject();
		JsonParser parser = new JsonParser();

		while (offset.get(0) < tokensLength - 1) {
			int index = offset.get(0);
			index = index + 1;

			ClientDBAliasToken token = tokens.get(index);
			if (token == null) {
				break;
			}
			if (!expectedTokens.contains(token.m_tokenType)) {
				unexpectedToken(token);
			}

			offset.set(0, index);
			switch (token.m_tokenType) {
				case "IDENTIFIER": {
					switch (state) {
						case "identifier": {
							if (!"as".equals(token.m_value)) {
								unexpectedToken(token);
							}

							state = "as";

							break;
						}
						case "as": {
							if (!"IDENTIFIER".equals(token.m_tokenType)) {
								unexpectedToken(token);
							}
							object.add(lastKey, parser.parse(token.m_value));
							state = "";

							break;
						}
						case "": {
							lastKey = token.m_value;
							state = "identifier";
							object.add(lastKey, parser.parse(lastKey));
							break;
						}
						default:
						unexpectedToken(token);
					}

					expectedTokens.clear();
					expectedTokens.add("IDENTIFIER");
					expectedTokens.add("COMMA");
					expectedTokens.add("LBRACE");
					expectedTokens.add("RBRACE");

					break;
				}
				case "LBRACE": {
					String tempKey = lastKey;
					state = "";
					lastKey = "";
					expectedTokens.clear();
					expectedTokens.add("IDENTIFIER");
					object.add(tempKey, toObject(offset, tokensLength, tokens, expectedTokens, state, lastKey));
					break;
				}
				case "RBRACE": {
					state = "";
					expectedTokens.clear();
					expectedTokens.add("COMMA");
					return object;
				}
				case "COMMA": {
					state = "";
					expectedTokens.clear();
					expectedTokens.add("IDENTIFIER");
					expectedTokens.add("RBRACE");
					break;
				}
				default:
				unexpectedToken(token);
			}

		}

		return object;
	}

	public static JsonObject parse(String text) {

		ArrayList<ClientDBAliasToken> tokens = ClientDBAliasTokenize.tokenize(text);
		long tokensSize = tokens.size();
		ArrayList<String> expectedTokens = new ArrayList<>() {
			{
				add("IDENTIFIER");
			}
		};
		ArrayList<Integer> offset = new ArrayList<>() {
			{
				// Starts at -1 because toObject reads the token after the cursor.
				add(-1);
			}
		};

		return toObject(offset, tokensSize, tokens, expectedTokens, "", "");
	}

	/**
	 * Swaps each leaf's key and value and keeps the keys of nested objects, so {a:"b", c:{d:"d"}}
	 * becomes {b:"a", c:{d:"d"}}; each new value is the old key parsed as JSON.
	 */
	public static JsonObject transform(JsonObject object) {

		JsonParser jsonParser = new JsonParser();
		JsonObject newObject = new JsonObject();
		for (String key : object.keySet()) {
			JsonElement element = object.get(key);
			if (element.isJsonObject()) {
				newObject.add(key, transform(element.getAsJsonObject()));
			} else {
				String value = element.getAsString();
				newObject.add(value, jsonParser.parse(key));
			}
		}

		return newObject;
	}

	public static void main(String[] args) {
	}
}
