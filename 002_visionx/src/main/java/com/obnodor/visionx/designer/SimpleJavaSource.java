/*
 * Turns a work screen's Java source into live objects for the designer and writes the designer's
 * changes back into that source text. The constructor uses reflection to run each field
 * initializer and each expression statement of initializeModel and initializeUI, with a UIPanel
 * standing for this. It records each field's object in mpInstances and the source text of every
 * call argument in mpExpressions. saveComponent works the other way: write compares an object with
 * a freshly built one and edits set calls, add calls, field declarations and imports by text
 * replacement, recursing into new parents, children and layouts. Finally the source is saved to
 * the file it was read from.
 */
package com.obnodor.visionx.designer;

import com.obnodor.visionx.persist.ast.util.SimpleSourceFile;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import jvx.rad.genui.UIContainer;
import jvx.rad.genui.container.UIPanel;
import jvx.rad.ui.IComponent;
import jvx.rad.ui.IContainer;
import jvx.rad.ui.ILayout;

/**
 * The source of a work screen with the instances of its fields, as the designer shows them: the
 * field initializers and the statements of <code>initializeModel</code> and
 * <code>initializeUI</code> run on the classes of the UI layer, with a panel as the work screen;
 * a statement that can't run is skipped. The changes of a component are written back into the
 * fields and the statements of <code>initializeUI</code>.
 */
public class SimpleJavaSource extends SimpleSourceFile
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the method that builds the components. */
	private static final String INITIALIZE_UI = "initializeUI";

	/** the source file. */
	private File fiSource;

	/** the work screen. */
	private UIPanel screen = new UIPanel();

	/** the instances by field name, in the order of the fields. */
	private Map<String, Object> mpInstances = new LinkedHashMap<String, Object>();

	/** the source text of the arguments that were run, e.g. constraints. */
	private Map<Object, String> mpExpressions = new IdentityHashMap<Object, String>();

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Reads the source of a work screen and creates its instances.
	 *
	 * @param pFile the source file
	 * @throws IOException if reading fails
	 */
	public SimpleJavaSource(File pFile) throws IOException
	{
		// The parsed compilation unit must exist before anything below runs, because getType,
		// getStatements and load all read it.
		super(pFile);

		fiSource = pFile;

		for (FieldDeclaration field : getType().getFields())
		{
			for (Object fragment : field.fragments())
			{
				VariableDeclarationFragment variable = (VariableDeclarationFragment)fragment;

				// Fields run in declaration order, so an initializer may use an earlier field by
				// name but not a later one. A field is recorded even when its value is null, for
				// example without an initializer or after a failed evaluation, so getFieldNames
				// lists every field.
				mpInstances.put(variable.getName().getIdentifier(), run(variable.getInitializer()));
			}
		}

		// initializeModel runs before initializeUI, so UI statements can use the model objects it
		// sets up.
		for (String sMethod : new String[] {"initializeModel", INITIALIZE_UI})
		{
			for (Statement statement : getStatements(sMethod))
			{
				// Only expression statements run; local declarations, conditions and loops are
				// skipped, and run drops a failing statement without a message.
				if (statement instanceof ExpressionStatement)
				{
					run(((ExpressionStatement)statement).getExpression());
				}
			}
		}
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Gets the field names.
	 *
	 * @return the names, in the order of the fields
	 */
	public String[] getFieldNames()
	{
		// The LinkedHashMap keeps declaration order, and fields added by addField come at the end.
		return mpInstances.keySet().toArray(new String[mpInstances.size()]);
	}

	/**
	 * Gets the instance of a field.
	 *
	 * @param pFieldName the field name
	 * @return the instance, <code>null</code> if unknown
	 */
	public Object getInstance(String pFieldName)
	{
		return mpInstances.get(pFieldName);
	}

	/**
	 * Gets the field of an instance.
	 *
	 * @param pInstance the instance
	 * @return the field name, <code>null</code> if it is no field
	 */
	public String getFieldName(Object pInstance)
	{
		for (Map.Entry<String, Object> entry : mpInstances.entrySet())
		{
			// The test is identity, not equals, so two equal but distinct objects never share a
			// field. A null never matches, even though fields that failed to evaluate hold null.
			if (entry.getValue() == pInstance && pInstance != null)
			{
				return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Writes the state of a component into the source file. A component without parent is
	 * removed with its field and statements; any other gets a field, its changed properties and
	 * its add into the parent, and so do its new children. The properties of its layout and its
	 * parent's layout are written too.
	 *
	 * @param pComponent the component
	 * @throws Exception if the state can't be written
	 */
	public void saveComponent(IComponent pComponent) throws Exception
	{
		write(pComponent);

		// Both the component's own layout and its parent's layout are checked; a null parent fails
		// instanceof and is skipped.
		for (IComponent component : new IComponent[] {pComponent, pComponent.getParent()})
		{
			// Only layouts that already have a field are written here; a layout without one gets a
			// field when render meets it as a property value.
			if (component instanceof IContainer && getFieldName(((IContainer)component).getLayout()) != null)
			{
				write(((IContainer)component).getLayout());
			}
		}

		// All edits stay in memory until this save, which overwrites the file the source was read
		// from.
		saveAs(fiSource);
	}

	/**
	 * Writes the state of a component or layout into the source.
	 *
	 * @param pObject the component or layout
	 * @throws Exception if the state can't be written
	 */
	private void write(Object pObject) throws Exception
	{
		String sField = getFieldName(pObject);

		// A component without a parent was removed in the designer, so its source is deleted
		// rather than written.
		if (pObject instanceof IComponent && ((IComponent)pObject).getParent() == null)
		{
			if (sField != null)
			{
				// The word boundaries keep field button1 from matching inside button10 or
				// abutton1.
				Pattern patField = Pattern.compile("\\b" + sField + "\\b");

				Statement statement;

				// The search restarts after each removal because the statements are read again
				// from the changed text. It ends when no statement of initializeUI mentions the
				// field.
				while ((statement = find(pStatement -> patField.matcher(getText(pStatement)).find())) != null)
				{
					remove(statement);
				}

				for (FieldDeclaration field : getType().getFields())
				{
					// lookingAt anchors the match at the start of the first fragment, which is the
					// variable name, so only this field's declaration is removed. A declaration
					// with several variables is removed as a whole.
					if (patField.matcher(getText((ASTNode)field.fragments().get(0))).lookingAt())
					{
						remove(field);

						break;
					}
				}

				// Once the instance is forgotten, getFieldName returns null for it.
				mpInstances.remove(sField);
			}
		}
		else
		{
			if (sField == null)
			{
				// An object without a field is new, so it gets a declaration first, and the
				// statements below use that name.
				sField = addField(pObject);
			}

			writeProperties(sField, pObject);

			if (pObject instanceof IComponent)
			{
				// Layouts are not IComponents, so they get no add statement and appear only as
				// property values.
				writeAdd(sField, (IComponent)pObject);

				for (int i = 0; pObject instanceof IContainer && i < ((IContainer)pObject).getComponentCount(); i++)
				{
					if (getFieldName(((IContainer)pObject).getComponent(i)) == null)
					{
						// Children without a field were added in the designer, so each one is
						// written with its properties and its add. Children that already have a
						// field are left as they are.
						write(((IContainer)pObject).getComponent(i));
					}
				}
			}
		}
	}

	/**
	 * Writes the properties that differ from those of a new instance as set statements.
	 *
	 * @param pField the field
	 * @param pObject the instance
	 * @throws Exception if a property can't be read
	 */
	private void writeProperties(String pField, Object pObject) throws Exception
	{
		// The comparison object needs a public no-argument constructor; without one the save stops
		// with an exception.
		Object oDefault = pObject.getClass().getConstructor().newInstance();

		for (PropertyDescriptor property : Introspector.getBeanInfo(pObject.getClass()).getPropertyDescriptors())
		{
			Method mRead = property.getReadMethod();
			Method mWrite = property.getWriteMethod();

			// Only properties with both a getter and a setter can be compared and written back.
			if (mRead != null && mWrite != null)
			{
				Object oValue = mRead.invoke(pObject);
				// An existing set call on this field, for example button1.setText(...), is found
				// by receiver and setter name, whatever its argument.
				Statement stOld = find(pField, mWrite.getName(), null);

				// A value equal to the default removes the old set call, so the source lists only
				// differences. Example: resetting a button's text to a new instance's value
				// deletes its setText line.
				if (Objects.equals(oValue, mRead.invoke(oDefault)))
				{
					if (stOld != null)
					{
						remove(stOld);
					}
				}
				else
				{
					String sValue = render(oValue);

					// If render can't express a value, for example an object without a field, any
					// old statement is left as it is.
					if (sValue != null)
					{
						String sStatement = pField + "." + mWrite.getName() + "(" + sValue + ");";

						if (stOld != null)
						{
							// Replacing the statement in place keeps it where it stood among the
							// others.
							replace(stOld.getStartPosition(), stOld.getLength(), sStatement);
						}
						else
						{
							// A property set for the first time is appended at the end of
							// initializeUI.
							insertAtEnd(sStatement);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the add of a component into its parent, after the add of the sibling before it or
	 * before the add of the sibling after it.
	 *
	 * @param pField the field of the component
	 * @param pComponent the component
	 * @throws Exception if the parent can't be written
	 */
	private void writeAdd(String pField, IComponent pComponent) throws Exception
	{
		IContainer parent = pComponent.getParent();

		// A parent that is neither the panel for this nor a known field is new too. Writing it
		// first gives it a field and its own add statement, so the add below can name it.
		if (parent != screen && getFieldName(parent) == null)
		{
			write(parent);
		}

		// The parent must be a UIContainer to provide the constraints.
		Object oConstraints = ((UIContainer)parent).getConstraints(pComponent);
		// Constraints that came from the source, for example a call's result, reuse the recorded
		// argument text. An unrecorded String becomes a literal, and any other unrecorded object
		// yields null, so the add gets no constraints argument.
		String sConstraints = mpExpressions.containsKey(oConstraints) || !(oConstraints instanceof String) ? mpExpressions.get(oConstraints) : render(oConstraints);
		// Adds into the screen have no receiver because this is implicit. Example: button2 in
		// panel1 with the String constraint North gives panel1.add(button2, "North");
		String sStatement = (parent == screen ? "" : getFieldName(parent) + ".") + "add(" + pField + (sConstraints != null ? ", " + sConstraints : "") + ");";

		// The old add is found whatever its receiver, so moving a component to another parent
		// replaces its add statement.
		Statement stOld = find(null, "add", pField);

		if (stOld != null)
		{
			remove(stOld);
		}

		int iIndex = parent.indexOf(pComponent);

		// The nearest earlier sibling that has an add statement sets the position, so the order of
		// statements follows the container's order of children.
		for (int i = iIndex - 1; i >= 0; i--)
		{
			Statement stSibling = find(null, "add", getFieldName(parent.getComponent(i)));

			if (stSibling != null)
			{
				// The statement goes right after that sibling's statement, on a new line indented
				// by two tabs.
				replace(stSibling.getStartPosition() + stSibling.getLength(), 0, "\n\t\t" + sStatement);

				return;
			}
		}

		// Without an earlier anchor, the statement goes before the add of the nearest later
		// sibling.
		for (int i = iIndex + 1; i < parent.getComponentCount(); i++)
		{
			Statement stSibling = find(null, "add", getFieldName(parent.getComponent(i)));

			if (stSibling != null)
			{
				replace(stSibling.getStartPosition(), 0, sStatement + "\n\t\t");

				return;
			}
		}

		// With no sibling statement at all, for example for the first child, the statement goes to
		// the end of initializeUI.
		insertAtEnd(sStatement);
	}

	/**
	 * Adds a field that is created with the no-argument constructor, and its import.
	 *
	 * @param pObject the instance
	 * @return the new field's name
	 */
	private String addField(Object pObject)
	{
		String sType = pObject.getClass().getSimpleName();
		// Only the first character is lowered, so UIButton gives uIButton.
		String sName = Character.toLowerCase(sType.charAt(0)) + sType.substring(1);

		int iNumber = 1;

		// Numbering always starts at 1 and skips names already in use: if uIButton1 is taken, the
		// field is uIButton2.
		while (mpInstances.containsKey(sName + iNumber))
		{
			iNumber++;
		}

		// The object is registered before the text changes, so getFieldName finds it at once for
		// its properties and its add.
		mpInstances.put(sName + iNumber, pObject);

		addImport(pObject.getClass());

		FieldDeclaration[] fields = getType().getFields();

		// The declaration goes after the last field, or right after the type's opening brace when
		// there are no fields.
		int iPosition = fields.length > 0 ? fields[fields.length - 1].getStartPosition() + fields[fields.length - 1].getLength()
										  : getText(getCompilationUnit()).indexOf('{', getType().getName().getStartPosition()) + 1;

		// The field is built with the no-argument constructor, and its other properties are
		// written as set statements.
		replace(iPosition, 0, "\n\tprivate " + sType + " " + sName + iNumber + " = new " + sType + "();");

		return sName + iNumber;
	}

	/**
	 * Imports a class if its simple name doesn't name it yet.
	 *
	 * @param pClass the class, or a class nested in it
	 */
	private void addImport(Class<?> pClass)
	{
		Class<?> clsTop = pClass;

		// The import names the top-level class, and nested classes are then written through it, as
		// render writes Outer.Inner.
		while (clsTop.getEnclosingClass() != null)
		{
			clsTop = clsTop.getEnclosingClass();
		}

		try
		{
			// If the simple name already loads this very class, through an import, the same
			// package or java.lang, nothing is added.
			if (load(clsTop.getSimpleName()) == clsTop)
			{
				return;
			}
		}
		catch (ClassNotFoundException cnfe)
		{
			// not imported
		}

		List<?> liImports = getCompilationUnit().imports();
		// The import goes after the last import, or else after the package declaration, or else at
		// the start of the file.
		ASTNode node = liImports.isEmpty() ? getCompilationUnit().getPackage() : (ASTNode)liImports.get(liImports.size() - 1);

		replace(node == null ? 0 : node.getStartPosition() + node.getLength(), 0, "\nimport " + clsTop.getName() + ";");
	}

	/**
	 * Gets the source text of a value: a literal, a constant or a field. A layout without field
	 * gets one.
	 *
	 * @param pValue the value
	 * @return the text, <code>null</code> if the value has none
	 * @throws Exception if a layout can't be written
	 */
	private String render(Object pValue) throws Exception
	{
		if (pValue == null || pValue instanceof Number || pValue instanceof Boolean)
		{
			// Numbers and booleans use their string form, for example 5 or true, and null becomes
			// the text null.
			return String.valueOf(pValue);
		}
		else if (pValue instanceof String)
		{
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes aren't doubled again: the text a"b becomes "a\"b".
			return "\"" + ((String)pValue).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		else if (pValue instanceof Enum)
		{
			Class<?> clsEnum = ((Enum<?>)pValue).getDeclaringClass();

			addImport(clsEnum);

			// The class name is made relative to its package, with $ turned into dots: a constant
			// X of p.AdvancedFormLayout$LabelPosition becomes AdvancedFormLayout.LabelPosition.X.
			return clsEnum.getName().substring(clsEnum.getPackageName().length() + 1).replace('$', '.') + "." + ((Enum<?>)pValue).name();
		}
		else if (getFieldName(pValue) == null && pValue instanceof ILayout)
		{
			// A layout without a field gets one through write, so the return below can name it.
			write(pValue);
		}

		// Any other object renders as its field name, or as null when it has none.
		return getFieldName(pValue);
	}

	/**
	 * Gets the statements of a method.
	 *
	 * @param pMethod the method name
	 * @return the statements, none if the method doesn't exist
	 */
	@SuppressWarnings("unchecked")
	private List<Statement> getStatements(String pMethod)
	{
		MethodDeclaration method = getMethod(pMethod);

		// The statements are copied into a new list; a missing method gives an empty list, so
		// nothing runs or matches.
		return method != null ? new ArrayList<Statement>(method.getBody().statements()) : new ArrayList<Statement>();
	}

	/**
	 * Gets a method with a body.
	 *
	 * @param pMethod the method name
	 * @return the method, <code>null</code> if it doesn't exist
	 */
	private MethodDeclaration getMethod(String pMethod)
	{
		for (MethodDeclaration method : getType().getMethods())
		{
			// Methods without a body, for example abstract ones, are passed over, and the first
			// method with the name wins.
			if (method.getName().getIdentifier().equals(pMethod) && method.getBody() != null)
			{
				return method;
			}
		}

		return null;
	}

	/**
	 * Finds a call statement of <code>initializeUI</code>.
	 *
	 * @param pReceiver the field that is called, <code>null</code> for any
	 * @param pMethod the method
	 * @param pFirstArgument the text of the first argument, <code>null</code> for any
	 * @return the statement, <code>null</code> if none
	 */
	private Statement find(String pReceiver, String pMethod, String pFirstArgument)
	{
		return find(pStatement ->
		{
			if (pStatement instanceof ExpressionStatement && ((ExpressionStatement)pStatement).getExpression() instanceof MethodInvocation)
			{
				MethodInvocation invocation = (MethodInvocation)((ExpressionStatement)pStatement).getExpression();

				// The receiver and the first argument are compared as the text of their AST nodes,
				// so panel1.add(button2, ...) matches receiver panel1 and argument button2. A call
				// with an implicit receiver matches only when pReceiver is null.
				return invocation.getName().getIdentifier().equals(pMethod)
					   && (pReceiver == null || (invocation.getExpression() != null && pReceiver.equals(invocation.getExpression().toString())))
					   && (pFirstArgument == null || (!invocation.arguments().isEmpty() && pFirstArgument.equals(invocation.arguments().get(0).toString())));
			}

			return false;
		});
	}

	/**
	 * Finds a statement of <code>initializeUI</code>.
	 *
	 * @param pCondition the condition
	 * @return the first statement that meets it, <code>null</code> if none
	 */
	private Statement find(Predicate<Statement> pCondition)
	{
		// The statements are read again on every search, so their positions reflect earlier edits;
		// the first match in source order is returned.
		return getStatements(INITIALIZE_UI).stream().filter(pCondition).findFirst().orElse(null);
	}

	/**
	 * Inserts a statement at the end of <code>initializeUI</code>.
	 *
	 * @param pStatement the statement
	 */
	private void insertAtEnd(String pStatement)
	{
		ASTNode body = getMethod(INITIALIZE_UI).getBody();

		// The body's last character is its closing brace, so inserting at the start of that line
		// puts the statement just before the brace.
		replace(getLineStart(body.getStartPosition() + body.getLength() - 1), 0, "\t\t" + pStatement + "\n");
	}

	/**
	 * Removes the lines of a node.
	 *
	 * @param pNode the node
	 */
	private void remove(ASTNode pNode)
	{
		int iStart = getLineStart(pNode.getStartPosition());

		// The cut runs from the start of the node's first line through the line break after its
		// end, so the whole line goes, including anything else on it.
		replace(iStart, getText(getCompilationUnit()).indexOf('\n', pNode.getStartPosition() + pNode.getLength()) + 1 - iStart, "");
	}

	/**
	 * Gets the start of the line of a position.
	 *
	 * @param pPosition the position
	 * @return the position after the line break before it
	 */
	private int getLineStart(int pPosition)
	{
		// On the first line, lastIndexOf returns -1, which gives position 0.
		return getText(getCompilationUnit()).lastIndexOf('\n', pPosition - 1) + 1;
	}

	/**
	 * Runs an expression.
	 *
	 * @param pExpression the expression
	 * @return the value, <code>null</code> if it can't run
	 */
	private Object run(Expression pExpression)
	{
		try
		{
			return eval(pExpression);
		}
		catch (Exception | LinkageError e)
		{
			// Exceptions and linkage errors, for example a class missing from the class path, give
			// null, so one statement can't stop the rest from being read.
			return null;
		}
	}

	/**
	 * Evaluates an expression: literals, fields, constants, <code>this</code> (the work screen),
	 * instance creations and method calls.
	 *
	 * @param pExpression the expression
	 * @return the value
	 * @throws Exception if the expression can't be evaluated
	 */
	private Object eval(Expression pExpression) throws Exception
	{
		if (pExpression instanceof StringLiteral)
		{
			return ((StringLiteral)pExpression).getLiteralValue();
		}
		else if (pExpression instanceof NumberLiteral)
		{
			// Only int tokens parse; others, for example 2.5 or 10L, throw, and the enclosing run
			// yields null.
			return Integer.valueOf(((NumberLiteral)pExpression).getToken());
		}
		else if (pExpression instanceof BooleanLiteral)
		{
			return Boolean.valueOf(((BooleanLiteral)pExpression).booleanValue());
		}
		else if (pExpression instanceof PrefixExpression && ((PrefixExpression)pExpression).getOperator() == PrefixExpression.Operator.MINUS)
		{
			// A negative literal is parsed as a minus before a positive literal, so -1 evaluates 1
			// and negates it.
			return Integer.valueOf(-((Integer)eval(((PrefixExpression)pExpression).getOperand())).intValue());
		}
		else if (pExpression instanceof ThisExpression)
		{
			// this stands for the panel, so calls on the screen run against it.
			return screen;
		}
		else if (pExpression instanceof SimpleName && mpInstances.containsKey(pExpression.toString()))
		{
			// A simple name resolves only to a known field; any other name falls through to the
			// unsupported case.
			return mpInstances.get(pExpression.toString());
		}
		else if (pExpression instanceof QualifiedName)
		{
			QualifiedName name = (QualifiedName)pExpression;

			// The qualifier is loaded as a class and the name is read as a static field of it, for
			// example a layout constant.
			return load(name.getQualifier().getFullyQualifiedName()).getField(name.getName().getIdentifier()).get(null);
		}
		else if (pExpression instanceof ClassInstanceCreation)
		{
			ClassInstanceCreation creation = (ClassInstanceCreation)pExpression;
			Object[] oaArguments = evalAll(creation.arguments());

			// The arguments are evaluated before the constructor is chosen, because their runtime
			// types select it.
			return ((Constructor<?>)find(load(creation.getType().toString()).getConstructors(), null, oaArguments)).newInstance(oaArguments);
		}
		else if (pExpression instanceof MethodInvocation)
		{
			MethodInvocation invocation = (MethodInvocation)pExpression;
			// A call without a receiver runs on the panel, just as an unqualified add(...) in the
			// source runs on the screen.
			Object oTarget = invocation.getExpression() == null ? screen : eval(invocation.getExpression());
			Object[] oaArguments = evalAll(invocation.arguments());

			for (int i = 0; i < oaArguments.length; i++)
			{
				if (oaArguments[i] != null)
				{
					// Each argument object keeps the first source text it was passed as, and
					// writeAdd later reuses that text for constraints. The map compares by
					// identity, so equal strings read from different literals stay apart.
					mpExpressions.putIfAbsent(oaArguments[i], getText((ASTNode)invocation.arguments().get(i)));
				}
			}

			// The first public method whose name, parameter count and parameter types fit the
			// argument values is invoked.
			return ((Method)find(oTarget.getClass().getMethods(), invocation.getName().getIdentifier(), oaArguments)).invoke(oTarget, oaArguments);
		}
		else if (pExpression == null || pExpression.getNodeType() == ASTNode.NULL_LITERAL)
		{
			// A missing expression, for example a field without an initializer, and the null
			// literal both evaluate to null.
			return null;
		}

		// Other expressions, for example casts or array accesses, are rejected, and run turns the
		// rejection into null.
		throw new IllegalArgumentException("Unsupported expression: " + pExpression);
	}

	/**
	 * Evaluates arguments.
	 *
	 * @param pArguments the argument expressions
	 * @return the values
	 * @throws Exception if an argument can't be evaluated
	 */
	private Object[] evalAll(List<?> pArguments) throws Exception
	{
		Object[] oaValues = new Object[pArguments.size()];

		for (int i = 0; i < oaValues.length; i++)
		{
			// Arguments are evaluated left to right, so a failing argument stops evaluation before
			// the later ones run.
			oaValues[i] = eval((Expression)pArguments.get(i));
		}

		return oaValues;
	}

	/**
	 * Finds the constructor or method that takes arguments.
	 *
	 * @param pCandidates the constructors or methods
	 * @param pName the method name, <code>null</code> for constructors
	 * @param pArguments the arguments
	 * @return the constructor or method
	 * @throws NoSuchMethodException if none takes the arguments
	 */
	private static Executable find(Executable[] pCandidates, String pName, Object[] pArguments) throws NoSuchMethodException
	{
		for (Executable executable : pCandidates)
		{
			// A null name accepts every candidate, because the constructors all carry the class
			// name.
			boolean bFits = (pName == null || pName.equals(executable.getName())) && executable.getParameterCount() == pArguments.length;

			for (int i = 0; bFits && i < pArguments.length; i++)
			{
				Class<?> clsType = executable.getParameterTypes()[i];

				// A null argument fits any non-primitive parameter. Otherwise wrap maps a
				// primitive type to its wrapper, so an Integer fits int but not long.
				bFits = pArguments[i] == null ? !clsType.isPrimitive() : MethodType.methodType(clsType).wrap().returnType().isInstance(pArguments[i]);
			}

			if (bFits)
			{
				// The first fitting candidate in reflection order wins. The JDK doesn't specify
				// that order, so when two overloads both fit, either may be chosen.
				return executable;
			}
		}

		// For constructors the message is null because no name was given.
		throw new NoSuchMethodException(pName);
	}

	/**
	 * Loads a class by the name the source uses: imported, of the package, of
	 * <code>java.lang</code> or fully qualified; a nested class by its outer class.
	 *
	 * @param pName the name, e.g. <code>AdvancedFormLayout.LabelPosition</code>
	 * @return the class
	 * @throws ClassNotFoundException if the name names no class
	 */
	private Class<?> load(String pName) throws ClassNotFoundException
	{
		int iDot = pName.indexOf('.');
		String sFirst = iDot < 0 ? pName : pName.substring(0, iDot);
		// Only the first segment is looked up, and the rest becomes nested-class suffixes:
		// AdvancedFormLayout.LabelPosition gives AdvancedFormLayout and $LabelPosition.
		String sNested = iDot < 0 ? "" : pName.substring(iDot).replace('.', '$');

		List<String> liNames = new ArrayList<String>();

		for (Object oImport : getCompilationUnit().imports())
		{
			String sImport = ((ImportDeclaration)oImport).getName().getFullyQualifiedName();

			if (((ImportDeclaration)oImport).isOnDemand())
			{
				// On-demand imports are tried in source order, after any matching single-type
				// import.
				liNames.add(sImport + "." + sFirst + sNested);
			}
			else if (sImport.endsWith("." + sFirst))
			{
				// A single-type import that ends in the first segment goes to the front of the
				// list, so it wins over on-demand imports.
				liNames.add(0, sImport + sNested);
			}
		}

		if (getCompilationUnit().getPackage() != null)
		{
			// Classes of the source's own package are visible without an import.
			liNames.add(getCompilationUnit().getPackage().getName().getFullyQualifiedName() + "." + sFirst + sNested);
		}

		liNames.add("java.lang." + sFirst + sNested);
		// The name as written is tried last, which covers fully qualified names such as
		// java.util.List.
		liNames.add(pName);

		for (String sName : liNames)
		{
			try
			{
				// The class is loaded with this class's loader and initialized, so the static
				// fields that eval reads are already set.
				return Class.forName(sName, true, SimpleJavaSource.class.getClassLoader());
			}
			catch (ClassNotFoundException cnfe)
			{
				// the next candidate
			}
		}

		// This is thrown only after every candidate has failed.
		throw new ClassNotFoundException(pName);
	}

}	// SimpleJavaSource
