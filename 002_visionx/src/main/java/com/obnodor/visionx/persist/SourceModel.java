/*
 * Reads the work screens and life-cycle objects of the applications from their Java sources and
 * writes row changes back into them. read scans each application's client or server source folder,
 * wraps every class in a SourceModel and keeps only the classes marked as models. The getters then
 * produce rows through row(), each prefixed with the application and the full class name; the
 * member rows are parsed once by readMembers and cached. write loads one source file, lets an
 * ISourceChange such as changeImport, changeAction or changeServerObject edit its text by AST
 * positions, and saves it to the same file.
 */
package com.obnodor.visionx.persist;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

import com.obnodor.util.FileSearch;
import com.obnodor.visionx.persist.ast.util.SimpleSourceFile;
import com.obnodor.visionx.server.AppManager;

import jvx.rad.model.IDataRow;
import jvx.rad.model.condition.ICondition;

/**
 * The work screens and life-cycle objects of the applications, read from their Java sources
 * with JDT, as rows of the admin model; each row begins with the application and the full class
 * name. A client class is a work screen if its superclass' name ends with
 * <code>WorkScreen</code> or is a work screen of the application; a server class is a
 * life-cycle object if it is the master session of the application
 * (<code>/application/lifecycle/mastersession</code>) or extends a life-cycle object.
 * <ul>
 * <li>members: the fields and the variables created with <code>new</code> in a method, with the
 * member that adds them (<code>panel.add(label, constraints)</code>; none if the class adds
 * them), their place among its children, the constraints, the created and declared type, the
 * arguments of the constructor, the initializer and the Javadoc;</li>
 * <li>properties of a member: its setter calls, <code>label.setText("Name")</code> is property
 * <code>text</code> with value <code>"Name"</code>;</li>
 * <li>events of a member: <code>button.eventAction().addListener(this, "doSave")</code> is event
 * <code>eventAction</code> with action <code>doSave</code>;</li>
 * <li>actions: the public methods <code>do...</code> of a work screen, the public methods of a
 * life-cycle object that aren't server objects;</li>
 * <li>server objects: the public getters without parameters of a life-cycle object, object
 * <code>name</code> for <code>getName()</code>, with the created type, the declared type, the
 * first value assigned in the getter and the Javadoc; their properties are the setter calls in
 * the getter.</li>
 * </ul>
 * Imports, work screen actions and server objects are written back into the source.
 */
public final class SourceModel
{
	//****************************************************************
	// Class members
	//****************************************************************

	/** the index of the member's name in a member row. */
	private static final int NAME = 2;

	/** the index of the member's method in a member row. */
	private static final int METHOD = 3;

	/** the application. */
	private AppManager manager;

	/** the source. */
	private SimpleSourceFile source;

	/** whether the class is a server class. */
	private boolean bServer;

	/** whether the class is a work screen or life-cycle object. */
	private boolean bModel;

	/** the rows of the members, their properties and their events, once read. */
	private List<List<Object[]>> liMemberRows;

	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates the model of a class.
	 *
	 * @param pManager the application
	 * @param pSource the source
	 * @param pServer whether the class is a server class
	 */
	private SourceModel(AppManager pManager, SimpleSourceFile pSource, boolean pServer)
	{
		manager = pManager;
		source = pSource;
		bServer = pServer;
	}

	//****************************************************************
	// User-defined methods
	//****************************************************************

	/**
	 * Reads the work screens or the life-cycle objects of the applications that a condition
	 * selects.
	 *
	 * @param pFilter the condition, its <code>APPL_ID</code> selects the application
	 * @param pServer <code>true</code> for the life-cycle objects, <code>false</code> for the
	 *                work screens
	 * @return the classes
	 * @throws Exception if a source can't be read
	 */
	public static List<SourceModel> read(ICondition pFilter, boolean pServer) throws Exception
	{
		List<SourceModel> liModels = new ArrayList<SourceModel>();

		// The applications come from the APPL_ID of the condition; without one, every visible
		// application is scanned.
		for (AppManager manager : AdminStorage.getApplications(pFilter))
		{
			FileSearch search = new FileSearch();
			// The search is recursive through the server or client source folder and finds every
			// .java file.
			search.search(pServer ? manager.getServerSourceDir() : manager.getClientSourceDir(), true, "*.java");

			List<SourceModel> liClasses = new ArrayList<SourceModel>();

			for (String sFile : search.getFoundFiles())
			{
				SimpleSourceFile source = new SimpleSourceFile(new File(sFile));

				// Files are kept only if their first type is a TypeDeclaration, a class or
				// interface. Empty files and files starting with an enum or annotation type are
				// skipped.
				if (!source.getCompilationUnit().types().isEmpty() && source.getCompilationUnit().types().get(0) instanceof TypeDeclaration)
				{
					liClasses.add(new SourceModel(manager, source, pServer));
				}
			}

			// The master session is compared with each class's full name below.
			String sMaster = manager.getApplicationZone().getProperty("/application/lifecycle/mastersession");

			// The passes repeat until one pass marks no new class. A class is marked when its own
			// test holds or its superclass is already marked, so inheritance chains of any depth
			// are found. Flags are only ever set, never cleared, so the loop ends.
			for (boolean bChanged = true; bChanged;)
			{
				bChanged = false;

				for (SourceModel model : liClasses)
				{
					String sSuper = model.source.getSuperClass();
					// On the server, only the master session class qualifies by itself. On the
					// client, a class qualifies when its superclass name, as written, ends with
					// "WorkScreen".
					boolean bModel = pServer ? model.source.getClassName().equals(sMaster) : sSuper.endsWith("WorkScreen");

					for (SourceModel other : liClasses)
					{
						String sOther = other.source.getClassName();

						// The superclass is written either fully or simply, so it matches a marked
						// class by full name or by a "." suffix. For example, "BaseScreen" matches
						// "com.demo.BaseScreen".
						bModel |= other.bModel && (sOther.equals(sSuper) || sOther.endsWith("." + sSuper));
					}

					// bChanged is set only for a class that was not marked before, which ends the
					// loop once a pass adds nothing.
					bChanged |= bModel && !model.bModel;
					model.bModel |= bModel;
				}
			}

			// Only marked classes of this application are kept.
			liClasses.removeIf(pModel -> !pModel.bModel);
			liModels.addAll(liClasses);
		}

		return liModels;
	}

	/**
	 * Writes a changed row back into the source of its class.
	 *
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @param pServer <code>true</code> for a life-cycle object, <code>false</code> for a work screen
	 * @param pChange the change of the source
	 * @throws Exception if the source can't be read or written
	 */
	public static void write(IDataRow pOld, IDataRow pNew, boolean pServer, ISourceChange pChange) throws Exception
	{
		// A delete has only the old row, so the application and class are taken from whichever row
		// exists.
		IDataRow row = pNew != null ? pNew : pOld;
		AppManager manager = AppManager.getInstance(row.getValueAsString("APPL_ID"));

		// The full class name becomes a relative path, e.g. "com.demo.Main" becomes
		// com/demo/Main.java under the client or server source folder.
		File fiSource = new File(pServer ? manager.getServerSourceDir() : manager.getClientSourceDir(),
								 row.getValueAsString("CLASSNAME").replace('.', '/') + ".java");

		SimpleSourceFile source = new SimpleSourceFile(fiSource);

		// The change edits the source text in memory; saveAs then overwrites the same file.
		pChange.change(source, pOld, pNew);

		source.saveAs(fiSource);
	}

	/**
	 * Removes the import of the old row and adds that of the new row: the row's
	 * <code>IMPORT</code>.
	 *
	 * @param pSource the source
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @throws Exception if the row can't be read
	 */
	public static void changeImport(SimpleSourceFile pSource, IDataRow pOld, IDataRow pNew) throws Exception
	{
		// An insert has no old import to remove, so the loop runs over an empty list.
		for (Object oImport : pOld == null ? List.of() : pSource.getCompilationUnit().imports())
		{
			// Names are compared in the form getImport gives, so an on-demand IMPORT must end with
			// ".*". Only the first match is removed.
			if (pOld.getValueAsString("IMPORT").equals(getImport((ImportDeclaration)oImport)))
			{
				pSource.replace(((ASTNode)oImport).getStartPosition(), ((ASTNode)oImport).getLength(), "");

				break;
			}
		}

		if (pNew != null)
		{
			// On an update, the new import is appended after the last import, so a changed import
			// moves to the end of the list.
			addImport(pSource, pNew.getValueAsString("IMPORT"));
		}
	}

	/**
	 * Adds, changes or removes a work screen action: the method <code>NAME</code> with the
	 * <code>PARAMETERS</code> of the row. A change rewrites only the name and the parameters and
	 * keeps the body.
	 *
	 * @param pSource the source
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @throws Exception if the row can't be read
	 */
	public static void changeAction(SimpleSourceFile pSource, IDataRow pOld, IDataRow pNew) throws Exception
	{
		// For NAME "doSave" and PARAMETERS "UIActionEvent pEvent", the signature is
		// "doSave(UIActionEvent pEvent)"; a null PARAMETERS gives "doSave()".
		String sSignature = pNew == null ? null : pNew.getValueAsString("NAME") + "(" + (pNew.getValue("PARAMETERS") == null ? "" : pNew.getValueAsString("PARAMETERS")) + ")";

		if (pOld == null)
		{
			// A new action is appended at the end of the class as a public void method with an
			// empty body that throws Throwable.
			changeMethod(pSource, null, "\t/**\n\t * Handles the action " + pNew.getValueAsString("NAME") + ".\n\t */\n\tpublic void " + sSignature + " throws Throwable\n\t{\n\t}\n");
		}
		else if (pNew == null)
		{
			// The first method with the old name is removed, body and all.
			changeMethod(pSource, pOld.getValueAsString("NAME"), null);
		}
		else if (isChanged(pOld, pNew, "NAME", "PARAMETERS"))
		{
			// Other columns are not written back; an update without a change of NAME or PARAMETERS
			// leaves the source as it is.
			changeHeader(pSource, pOld.getValueAsString("NAME"), null, null, sSignature);
		}
	}

	/**
	 * Adds, changes or removes a server object: the getter <code>METHOD</code> (or
	 * <code>get</code> and the <code>NAME</code>) that creates the object of <code>TYPE</code>
	 * with the <code>INITIALIZER</code> (the type's constructor without one) once in the session
	 * and keeps it under its <code>NAME</code>, documented with the <code>DESCRIPTION</code>. A
	 * change rewrites only the Javadoc for a changed description and the signature for a changed
	 * getter or declared type (<code>FIELD_TYPE</code>), and keeps the body.
	 *
	 * @param pSource the source
	 * @param pOld the row before, <code>null</code> for an insert
	 * @param pNew the row after, <code>null</code> for a delete
	 * @throws Exception if the row can't be read
	 */
	public static void changeServerObject(SimpleSourceFile pSource, IDataRow pOld, IDataRow pNew) throws Exception
	{
		IDataRow row = pNew != null ? pNew : pOld;
		String sName = row.getValueAsString("NAME");
		// The getter is the row's METHOD, or "get" plus NAME: NAME "counter" gives "getCounter".
		String sMethod = getServerObjectMethod(row);
		String sType = row.getValueAsString("TYPE");
		// The simple type is the part after the last dot; a TYPE without a dot stays unchanged.
		String sSimpleType = sType.substring(sType.lastIndexOf('.') + 1);
		String sDescription = row.getValue("DESCRIPTION") == null ? sName : row.getValueAsString("DESCRIPTION");

		if (pNew == null)
		{
			changeMethod(pSource, sMethod, null);
		}
		else if (pOld != null)
		{
			// The method is found by the old row's getter name. The signature, with FIELD_TYPE or
			// the simple type as return type, is rewritten only when METHOD or FIELD_TYPE differ;
			// the Javadoc is rewritten only when DESCRIPTION differs.
			changeHeader(pSource, getServerObjectMethod(pOld), isChanged(pOld, pNew, "DESCRIPTION") ? sDescription : null,
						 row.getValue("FIELD_TYPE") != null ? row.getValueAsString("FIELD_TYPE") : sSimpleType, isChanged(pOld, pNew, "METHOD", "FIELD_TYPE") ? sMethod + "()" : null);
		}
		else
		{
			// An import is added only for a qualified TYPE that no existing import names exactly.
			if (!sSimpleType.equals(sType) && pSource.getCompilationUnit().imports().stream().noneMatch(pImport -> sType.equals(getImport((ImportDeclaration)pImport))))
			{
				addImport(pSource, sType);
			}

			// Without INITIALIZER, the object is created with the type's constructor without
			// arguments, e.g. "new Counter()".
			String sInitializer = row.getValue("INITIALIZER") == null ? "new " + sSimpleType + "()" : row.getValueAsString("INITIALIZER");

			// The generated getter reads the object with get(NAME), creates it with the
			// initializer and stores it with put on the first call, and returns it. For NAME
			// "counter" and TYPE "a.b.Counter", this gives "public Counter getCounter() throws
			// Exception".
			changeMethod(pSource, null, "\t/**\n\t * " + sDescription.replace("\n", "\n\t * ") + "\n\t */\n\tpublic " + sSimpleType + " " + sMethod + "() throws Exception\n"
										   + "\t{\n\t\t" + sSimpleType + " " + sName + " = (" + sSimpleType + ")get(\"" + sName + "\");\n\n\t\tif (" + sName + " == null)\n"
										   + "\t\t{\n\t\t\t" + sName + " = " + sInitializer + ";\n\t\t\tput(\"" + sName + "\", " + sName + ");\n\t\t}\n\n\t\treturn " + sName + ";\n\t}\n");
		}
	}

	/**
	 * Gets the row of the class: its simple name and, for a work screen, its Javadoc.
	 *
	 * @return the row
	 */
	public Object[] getClassRow()
	{
		TypeDeclaration type = source.getType();

		// A life-cycle object's row holds only the simple name; a work screen's row adds its
		// Javadoc text.
		return bServer ? row(type.getName().getIdentifier()) : row(type.getName().getIdentifier(), getComment(type.getJavadoc()));
	}

	/**
	 * Gets the imports, on demand ones end with <code>.*</code>.
	 *
	 * @return the rows
	 */
	public List<Object[]> getImports()
	{
		List<Object[]> liRows = new ArrayList<Object[]>();

		for (Object oImport : source.getCompilationUnit().imports())
		{
			liRows.add(row(getImport((ImportDeclaration)oImport)));
		}

		return liRows;
	}

	/**
	 * Gets the actions: name and parameters, for a life-cycle object name, body, parameters and
	 * Javadoc.
	 *
	 * @return the rows
	 */
	public List<Object[]> getActions()
	{
		List<Object[]> liRows = new ArrayList<Object[]>();

		for (MethodDeclaration method : source.getType().getMethods())
		{
			String sName = method.getName().getIdentifier();

			// On the server, every public method except constructors and server object getters is
			// an action. On the client, only public methods whose names start with "do" are
			// actions.
			if (Modifier.isPublic(method.getModifiers()) && !method.isConstructor() && (bServer ? !isServerObject(method) : sName.startsWith("do")))
			{
				List<String> liParameters = new ArrayList<String>();

				for (Object oParameter : method.parameters())
				{
					// Parameters keep their source text, e.g. "UIActionEvent pEvent", and are
					// joined with ", ".
					liParameters.add(source.getText((ASTNode)oParameter));
				}

				String sBody = method.getBody() == null ? null : source.getText(method.getBody());

				// The body's text loses its outer braces and is trimmed. A method without a body
				// gets null.
				liRows.add(bServer ? row(sName, sBody == null ? null : sBody.substring(1, sBody.length() - 1).trim(), String.join(", ", liParameters),
													 getComment(method.getJavadoc()))
											   : row(sName, String.join(", ", liParameters)));
			}
		}

		return liRows;
	}

	/**
	 * Gets the server objects: name, getter, created type, declared type, Javadoc and initializer.
	 *
	 * @return the rows
	 */
	public List<Object[]> getServerObjects()
	{
		List<Object[]> liRows = new ArrayList<Object[]>();

		for (MethodDeclaration method : source.getType().getMethods())
		{
			if (isServerObject(method))
			{
				// Slot 0 collects the type of the first "new" in the getter, slot 1 the source
				// text of the right-hand side of the first assignment.
				String[] saFound = new String[2];

				method.getBody().accept(new ASTVisitor()
				{
					@Override
					public boolean visit(ClassInstanceCreation pNode)
					{
						// Only the first hit in visiting order is kept; later hits leave the slot
						// unchanged.
						saFound[0] = saFound[0] == null ? pNode.getType().toString() : saFound[0];

						return true;
					}

					@Override
					public boolean visit(Assignment pNode)
					{
						saFound[1] = saFound[1] == null ? source.getText(pNode.getRightHandSide()) : saFound[1];

						return true;
					}
				});

				// A getter without "new" falls back to its declared return type.
				String sType = saFound[0] != null ? saFound[0] : method.getReturnType2().toString();

				for (Object oImport : source.getCompilationUnit().imports())
				{
					String sImport = getImport((ImportDeclaration)oImport);

					// A simple type is qualified by a single-type import ending in "." plus the
					// type, e.g. "Counter" with "import a.b.Counter" gives "a.b.Counter".
					// On-demand imports never match, and if several imports match, the last one
					// wins.
					sType = sImport.endsWith("." + sType) ? sImport : sType;
				}

				liRows.add(row(getServerObjectName(method), method.getName().getIdentifier(), sType, method.getReturnType2().toString(),
							   getComment(method.getJavadoc()), saFound[1]));
			}
		}

		return liRows;
	}

	/**
	 * Gets the properties of the server objects: getter, name, property and first value.
	 *
	 * @return the rows
	 */
	public List<Object[]> getServerObjectProperties()
	{
		List<Object[]> liRows = new ArrayList<Object[]>();

		for (MethodDeclaration method : source.getType().getMethods())
		{
			if (isServerObject(method))
			{
				method.getBody().accept(new ASTVisitor()
				{
					@Override
					public boolean visit(MethodInvocation pNode)
					{
						// Only setter calls on a plain name count, e.g. counter.setStart(5) gives
						// property "start" with value text "5". Each call gives its own row,
						// repeats included.
						if (pNode.getExpression() instanceof SimpleName && isSetter(pNode))
						{
							liRows.add(row(method.getName().getIdentifier(), getServerObjectName(method), getProperty(pNode), source.getText((ASTNode)pNode.arguments().get(0))));
						}

						return true;
					}
				});
			}
		}

		return liRows;
	}

	/**
	 * Gets the members: name, method, parent name and method, place among the parent's
	 * children, place in the source, created and declared type, Javadoc, constraints, arguments
	 * of the constructor and initializer.
	 *
	 * @return the rows
	 */
	public List<Object[]> getMembers()
	{
		// Members, properties and events share one cached parse: whichever getter runs first
		// parses the source.
		return readMembers().get(0);
	}

	/**
	 * Gets the properties of the members: method, name, property and first value.
	 *
	 * @return the rows
	 */
	public List<Object[]> getMemberProperties()
	{
		return readMembers().get(1);
	}

	/**
	 * Gets the events of the members: method, name, event and action.
	 *
	 * @return the rows
	 */
	public List<Object[]> getMemberEvents()
	{
		return readMembers().get(2);
	}

	/**
	 * Reads the members, their properties and their events.
	 *
	 * @return the rows of the members, of the properties and of the events
	 */
	private List<List<Object[]>> readMembers()
	{
		// The cache lives as long as this instance; changes to the file afterwards aren't seen.
		if (liMemberRows != null)
		{
			return liMemberRows;
		}

		List<Object[]> liMembers = new ArrayList<Object[]>();
		List<Object[]> liProperties = new ArrayList<Object[]>();
		List<Object[]> liEvents = new ArrayList<Object[]>();

		Map<String, Object[]> mpFields = new HashMap<String, Object[]>();
		// This map counts the children of each parent, keyed "name/method", to number them in the
		// order they are added.
		Map<String, Integer> mpChildren = new HashMap<String, Integer>();

		// Fields are added first, so their source places come first. Every declared field counts,
		// initialized or not.
		for (FieldDeclaration field : source.getType().getFields())
		{
			for (Object oFragment : field.fragments())
			{
				addMember(liMembers, mpFields, (VariableDeclarationFragment)oFragment, null, field.getType(), field.getJavadoc());
			}
		}

		for (MethodDeclaration method : source.getType().getMethods())
		{
			String sMethod = method.getName().getIdentifier();
			// Each method gets its own locals, and find looks them up before the fields.
			Map<String, Object[]> mpLocals = new HashMap<String, Object[]>();

			if (method.getBody() != null)
			{
				method.getBody().accept(new ASTVisitor()
				{
					@Override
					public boolean visit(VariableDeclarationStatement pNode)
					{
						for (Object oFragment : pNode.fragments())
						{
							// A local variable counts as a member only when it is initialized with
							// "new".
							if (((VariableDeclarationFragment)oFragment).getInitializer() instanceof ClassInstanceCreation)
							{
								addMember(liMembers, mpLocals, (VariableDeclarationFragment)oFragment, sMethod, pNode.getType(), null);
							}
						}

						return true;
					}

					@Override
					public boolean visit(MethodInvocation pNode)
					{
						Object[] oaMember = find(pNode.getExpression());
						List<?> liArgs = pNode.arguments();

						// An add call counts when its first argument is a member and it is called
						// on a member, on this, or without a target. This test comes before the
						// setter test, so such an add is never read as a property.
						if ("add".equals(pNode.getName().getIdentifier()) && !liArgs.isEmpty() && find(liArgs.get(0)) != null
							&& (oaMember != null || pNode.getExpression() == null || pNode.getExpression() instanceof ThisExpression))
						{
							Object[] oaChild = find(liArgs.get(0));
							// Slots 4 and 5 hold the parent's name and method; both stay null when
							// the class itself adds the child.
							oaChild[4] = oaMember == null ? null : oaMember[NAME];
							oaChild[5] = oaMember == null ? null : oaMember[METHOD];
							// The place among the parent's children counts from 1 per parent. For
							// example, panel.add(a) then panel.add(b) gives 1 and 2. A member
							// added twice keeps its last place.
							oaChild[6] = BigDecimal.valueOf(mpChildren.merge(oaChild[4] + "/" + oaChild[5], Integer.valueOf(1), Integer::sum).intValue());
							// The constraints are the second argument's source text, null when add
							// has a single argument.
							oaChild[11] = liArgs.size() > 1 ? source.getText((ASTNode)liArgs.get(1)) : null;
						}
						else if (oaMember != null && isSetter(pNode))
						{
							// A property row takes the member's method and name, the property and
							// the source text of the first argument.
							liProperties.add(row(oaMember[METHOD], oaMember[NAME], getProperty(pNode), source.getText((ASTNode)liArgs.get(0))));
						}
						else if ("addListener".equals(pNode.getName().getIdentifier()) && !liArgs.isEmpty() && pNode.getExpression() instanceof MethodInvocation)
						{
							MethodInvocation event = (MethodInvocation)pNode.getExpression();
							Object[] oaSource = find(event.getExpression());
							Object oAction = liArgs.get(liArgs.size() - 1);

							if (oaSource != null && event.getName().getIdentifier().startsWith("event"))
							{
								liEvents.add(row(oaSource[METHOD], oaSource[NAME], event.getName().getIdentifier(),
												 oAction instanceof StringLiteral ? ((StringLiteral)oAction).getLiteralValue() : source.getText((ASTNode)oAction)));
							}
						}

						return true;
					}

					/**
					 * Finds the member of a name: a variable of the method or a field.
					 *
					 * @param pNode the node
					 * @return the member's row, <code>null</code> if the node is no member's name
					 */
					private Object[] find(Object pNode)
					{
						if (pNode instanceof SimpleName)
						{
							String sName = ((SimpleName)pNode).getIdentifier();

							// A local with the same name as a field hides the field, as in Java.
							return mpLocals.containsKey(sName) ? mpLocals.get(sName) : mpFields.get(sName);
						}

						return null;
					}
				});
			}
		}

		liMemberRows = List.of(liMembers, liProperties, liEvents);

		return liMemberRows;
	}

	/**
	 * Adds the row of a member.
	 *
	 * @param pMembers the rows of the members
	 * @param pNames the members of the same scope by name
	 * @param pFragment the declaration
	 * @param pMethod the method, <code>null</code> for a field
	 * @param pType the declared type
	 * @param pJavadoc the Javadoc, <code>null</code> for none
	 */
	private void addMember(List<Object[]> pMembers, Map<String, Object[]> pNames, VariableDeclarationFragment pFragment, String pMethod, Type pType, Javadoc pJavadoc)
	{
		// Only an initializer with "new" supplies the created type and the constructor arguments;
		// otherwise the created type is the declared one.
		ClassInstanceCreation creation = pFragment.getInitializer() instanceof ClassInstanceCreation ? (ClassInstanceCreation)pFragment.getInitializer() : null;

		List<String> liArguments = new ArrayList<String>();

		for (int i = 0; creation != null && i < creation.arguments().size(); i++)
		{
			liArguments.add(source.getText((ASTNode)creation.arguments().get(i)));
		}

		// Slot 7, the place in the source, is the number of members collected so far, counting
		// from 0 across fields and locals.
		Object[] oaMember = row(pFragment.getName().getIdentifier(), pMethod, null, null, null, BigDecimal.valueOf(pMembers.size()),
								creation != null ? creation.getType().toString() : pType.toString(), pType.toString(), getComment(pJavadoc), null,
								creation != null ? String.join(", ", liArguments) : null, source.getText(pFragment.getInitializer()));

		pMembers.add(oaMember);
		// A later declaration with the same name in the same scope replaces the earlier one in the
		// lookup map, but both keep their rows.
		pNames.put(pFragment.getName().getIdentifier(), oaMember);
	}

	/**
	 * Creates a row of the class.
	 *
	 * @param pValues the values after the application and class
	 * @return the row
	 */
	private Object[] row(Object... pValues)
	{
		// Every row starts with the application name and the full class name, followed by the
		// given values.
		Object[] oaRow = new Object[pValues.length + 2];
		oaRow[0] = manager.getApplicationName();
		oaRow[1] = source.getClassName();

		System.arraycopy(pValues, 0, oaRow, 2, pValues.length);

		return oaRow;
	}

	/**
	 * Gets the text of a Javadoc without its comment marks.
	 *
	 * @param pJavadoc the Javadoc, <code>null</code> for none
	 * @return the text, <code>null</code> without Javadoc
	 */
	private String getComment(Javadoc pJavadoc)
	{
		String sText = source.getText(pJavadoc);

		return sText == null ? null : sText.substring(3, sText.length() - 2).replaceAll("(?m)^\\s*\\* ?", "").trim();
	}

	/**
	 * Gets whether a method is the getter of a server object: public, named <code>get...</code>,
	 * with a result and without parameters.
	 *
	 * @param pMethod the method
	 * @return <code>true</code> if it is
	 */
	private static boolean isServerObject(MethodDeclaration pMethod)
	{
		String sName = pMethod.getName().getIdentifier();

		// The length check guarantees a character after "get", which getServerObjectName reads.
		// The body check leaves out abstract getters, whose bodies are parsed elsewhere.
		return Modifier.isPublic(pMethod.getModifiers()) && sName.startsWith("get") && sName.length() > 3 && pMethod.parameters().isEmpty()
			   && pMethod.getBody() != null && pMethod.getReturnType2() != null && !"void".equals(pMethod.getReturnType2().toString());
	}

	/**
	 * Gets the name of a server object: the getter's name without <code>get</code>, beginning
	 * with a lower case letter.
	 *
	 * @param pMethod the getter
	 * @return the name
	 */
	private static String getServerObjectName(MethodDeclaration pMethod)
	{
		String sName = pMethod.getName().getIdentifier();

		// getCounter gives "counter", and getDbAccess gives "dbAccess".
		return Character.toLowerCase(sName.charAt(3)) + sName.substring(4);
	}

	/**
	 * Gets whether a call is a setter call with a value.
	 *
	 * @param pCall the call
	 * @return <code>true</code> if it is
	 */
	private static boolean isSetter(MethodInvocation pCall)
	{
		// An upper-case letter must follow "set", so calls like settle() or set(x) don't count,
		// and getProperty's charAt(3) always exists.
		return pCall.getName().getIdentifier().matches("set[A-Z].*") && !pCall.arguments().isEmpty();
	}

	/**
	 * Gets the property of a setter call, <code>text</code> for <code>setText</code>.
	 *
	 * @param pCall the setter call
	 * @return the property
	 */
	private static String getProperty(MethodInvocation pCall)
	{
		String sName = pCall.getName().getIdentifier();

		return Character.toLowerCase(sName.charAt(3)) + sName.substring(4);
	}

	/**
	 * Gets the imported name, on demand ones end with <code>.*</code>.
	 *
	 * @param pImport the import
	 * @return the name
	 */
	private static String getImport(ImportDeclaration pImport)
	{
		// Static imports look the same as others here, e.g. "import java.util.*;" gives
		// "java.util.*".
		return pImport.getName().getFullyQualifiedName() + (pImport.isOnDemand() ? ".*" : "");
	}

	/**
	 * Adds an import after the last import or the package.
	 *
	 * @param pSource the source
	 * @param pImport the imported name
	 */
	private static void addImport(SimpleSourceFile pSource, String pImport)
	{
		List<?> liImports = pSource.getCompilationUnit().imports();
		// The import goes after the last import, or else after the package declaration, or at the
		// very start of a file without a package.
		ASTNode nodBefore = liImports.isEmpty() ? pSource.getCompilationUnit().getPackage() : (ASTNode)liImports.get(liImports.size() - 1);

		if (nodBefore == null)
		{
			pSource.replace(0, 0, "import " + pImport + ";\n");
		}
		else
		{
			// After an existing node, the new line starts with a newline so it stays on a line of
			// its own.
			pSource.replace(nodBefore.getStartPosition() + nodBefore.getLength(), 0, "\nimport " + pImport + ";");
		}
	}

	/**
	 * Removes a method of the class or adds a new one at its end.
	 *
	 * @param pSource the source
	 * @param pName the name of the method to remove, <code>null</code> for none
	 * @param pMethod the text of the method to add, <code>null</code> for none
	 */
	private static void changeMethod(SimpleSourceFile pSource, String pName, String pMethod)
	{
		if (pMethod == null)
		{
			for (MethodDeclaration method : pSource.getType().getMethods())
			{
				// Only the first method with the name is removed; other overloads stay.
				if (pName.equals(method.getName().getIdentifier()))
				{
					pSource.replace(method.getStartPosition(), method.getLength(), "");

					return;
				}
			}
		}
		else
		{
			TypeDeclaration type = pSource.getType();

			// start + length - 1 is the type's closing brace, so the new method is inserted just
			// before it.
			pSource.replace(type.getStartPosition() + type.getLength() - 1, 0, "\n" + pMethod);
		}
	}

	/**
	 * Rewrites the Javadoc and the signature of a method and keeps its body.
	 *
	 * @param pSource the source
	 * @param pName the name of the method
	 * @param pComment the text of the new Javadoc, <code>null</code> to keep the Javadoc
	 * @param pReturnType the new return type, <code>null</code> to keep the return type
	 * @param pSignature the new name and parameters, <code>doSave(UIActionEvent pEvent)</code>,
	 *                   <code>null</code> to keep the return type, name and parameters
	 */
	private static void changeHeader(SimpleSourceFile pSource, String pName, String pComment, String pReturnType, String pSignature)
	{
		for (MethodDeclaration method : pSource.getType().getMethods())
		{
			if (pName.equals(method.getName().getIdentifier()))
			{
				if (pSignature != null)
				{
					List<?> liParameters = method.parameters();
					// The signature ends at the first ')' after the last parameter, or after the
					// name if there are none. The search runs in the method's own text, so offsets
					// are made relative to the method's start and back.
					ASTNode nodLast = liParameters.isEmpty() ? method.getName() : (ASTNode)liParameters.get(liParameters.size() - 1);
					// Replacing from the return type, or from the name if the return type is kept,
					// leaves the modifiers in place.
					int iStart = pReturnType == null ? method.getName().getStartPosition() : method.getReturnType2().getStartPosition();
					int iEnd = method.getStartPosition() + pSource.getText(method).indexOf(')', nodLast.getStartPosition() + nodLast.getLength() - method.getStartPosition()) + 1;

					// The signature lies after the Javadoc, so rewriting it first leaves the
					// Javadoc's offsets unchanged.
					pSource.replace(iStart, iEnd - iStart, (pReturnType == null ? "" : pReturnType + " ") + pSignature);
				}

				if (pComment != null)
				{
					Javadoc doc = method.getJavadoc();
					String sComment = "/**\n\t * " + pComment.replace("\n", "\n\t * ") + "\n\t */";

					// An existing Javadoc is replaced in place; otherwise the new one is inserted
					// at the method's start, followed by a newline and a tab.
					pSource.replace(doc == null ? method.getStartPosition() : doc.getStartPosition(), doc == null ? 0 : doc.getLength(), doc == null ? sComment + "\n\t" : sComment);
				}

				return;
			}
		}
	}

	/**
	 * Gets whether a change of a row changed a column.
	 *
	 * @param pOld the row before
	 * @param pNew the row after
	 * @param pColumns the columns
	 * @return <code>true</code> if one of the columns has another value
	 * @throws Exception if the rows can't be read
	 */
	private static boolean isChanged(IDataRow pOld, IDataRow pNew, String... pColumns) throws Exception
	{
		// The arrays of values are compared element by element, so PARAMETERS going from null to
		// "" counts as a change.
		return !Objects.deepEquals(pOld.getValues(pColumns), pNew.getValues(pColumns));
	}

	/**
	 * Gets the getter of a server object's row: its <code>METHOD</code>, or <code>get</code>
	 * and the <code>NAME</code>.
	 *
	 * @param pRow the row
	 * @return the getter's name
	 * @throws Exception if the row can't be read
	 */
	private static String getServerObjectMethod(IDataRow pRow) throws Exception
	{
		String sName = pRow.getValueAsString("NAME");

		// Without METHOD, NAME "counter" gives "getCounter". An empty NAME fails at charAt(0).
		return pRow.getValue("METHOD") != null ? pRow.getValueAsString("METHOD") : "get" + Character.toUpperCase(sName.charAt(0)) + sName.substring(1);
	}

	//****************************************************************
	// Inner classes
	//****************************************************************

	/**
	 * A change of a source for a row.
	 */
	@FunctionalInterface
	public interface ISourceChange
	{
		/**
		 * Adds, changes or removes what a row stands for.
		 *
		 * @param pSource the source
		 * @param pOld the row before, <code>null</code> for an insert
		 * @param pNew the row after, <code>null</code> for a delete
		 * @throws Exception if the rows can't be read
		 */
		public void change(SimpleSourceFile pSource, IDataRow pOld, IDataRow pNew) throws Exception;
	}

}	// SourceModel
