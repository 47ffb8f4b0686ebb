package io.dcloud.parsing;

/**
 * A parser that ParserPoolFactory can run for a content type.
 */
public interface IParser {

	ParseResult parse(IParseState state) throws Exception;
}
